/*
 * Gson target that wraps the decrypted domain map answer as its list of entries.
 */
package com.pelviria.ghapimodel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The decrypted doky.do (action 4) answer: {"mapList":[DokyLineEntity...]}.
 */
public class DokyLineMapEntity {

    @SerializedName("mapList")
    private List<DokyLineEntity> mapList;

    public List<DokyLineEntity> getMapList() {
        // Null when the answer lacks "mapList".
        return mapList;
    }
}
