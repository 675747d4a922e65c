/*
 * Collects Cover records from a stream of name/value pairs: a Type key starts a new Cover, which
 * also gets that Type pair and is kept only if its parse succeeds, and later keys go to the newest
 * Cover.
 */
package com.minelix.dms500.mpc.local;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class CoverList implements Serializable {
    public ArrayList<Cover> mList = new ArrayList<Cover>();
    public static final String TAG = "CoverList";

    public CoverList() {
    }

    public boolean parse(String name,String value,InputStream In){
        if(name == null || name.isEmpty())
            return false;

        if(name.compareTo("Type") == 0) {
            Cover cover = new Cover();
            if(!cover.parse(name,value,In))
                return false;

            mList.add(cover);
        }else{
            // A non-Type key that arrives before any Type key has no Cover to receive it, so the
            // pair is rejected.
            if(mList.size() > 0)
                return mList.get(mList.size()-1).parse(name,value,In);

            return false;
        }

        return true;
    }
}
