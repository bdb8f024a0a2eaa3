package com.dalsaria.msg.push.log.lazy;

public interface Factory<T> {
    T create();
}
