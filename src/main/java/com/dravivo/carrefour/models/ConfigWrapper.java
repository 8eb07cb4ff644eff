/*
 * Groups two configuration lists, abusive words and server config entries; there are only getters,
 * with no constructor or setter that fills them.
 */
package com.dravivo.carrefour.models;

import java.util.List;

public class ConfigWrapper {

    private List<String> abusiveWordList;
    private List<ServerConfig> serverConfigList;

    public List<String> getAbusiveWordList() {
        return abusiveWordList;
    }

    public List<ServerConfig> getServerConfigList() {
        return serverConfigList;
    }
}
