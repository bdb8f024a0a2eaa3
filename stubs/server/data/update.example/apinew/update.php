{"appurl":"http://update.example/files/store.apk"}
