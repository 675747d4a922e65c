/*
 * Holds one CH_fr per locale-style key such as FR_fr or GB_en, sixteen in all; any key left unset
 * stays null, so check before reading.
 */
package com.minelix.qobuzapi.album;

public class Store_related {
    public CH_fr CH_de;
    public CH_fr CH_fr;
    public CH_fr DE_de;
    public CH_fr IT_it;
    public CH_fr NL_nl;
    public CH_fr BE_fr;
    public CH_fr BE_nl;
    public CH_fr AT_de;
    public CH_fr PT_en;
    public CH_fr LU_de;
    public CH_fr LU_fr;
    public CH_fr FR_fr;
    public CH_fr ES_es;
    public CH_fr IE_en;
    public CH_fr GB_en;
    public CH_fr PL_pl;
}
