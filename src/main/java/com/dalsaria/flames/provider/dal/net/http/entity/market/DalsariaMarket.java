package com.dalsaria.flames.provider.dal.net.http.entity.market;

import java.io.Serializable;

public class DalsariaMarket implements Serializable {
}
