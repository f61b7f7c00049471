/*
 * Stores one chosen region in a private preferences file under the key "DWDCard", written as the
 * enum's toString form and read back through DWDCardRegions.toEnum.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.handlers;

import android.content.Context;
import android.content.SharedPreferences;

import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.enums.DWDCardRegions;

@SuppressWarnings("ALL")
public class User {
    private Context ctx;
    private SharedPreferences mSharedPreferences;

    public User(Context context){
        this.ctx = context;
        mSharedPreferences = ctx.getSharedPreferences(
                "UnwetterAlarm.class",
                Context.MODE_PRIVATE);
    }

    /**
     * "--" means that nothing is stored yet, and then the argument is returned as the default;
     * otherwise the stored text is turned back into the enum.
     */
    public DWDCardRegions getDWDCardRegion(DWDCardRegions oRegionToGet){
        String sRegion = mSharedPreferences.getString("DWDCard", "--");

        return sRegion.equals("--") ? oRegionToGet : DWDCardRegions.toEnum(sRegion);
    }

    public void setDWDCardRegion(DWDCardRegions oRegionToSet){
        mSharedPreferences
                .edit()
                .putString("DWDCard", oRegionToSet.toString())
                .apply();
    }

}
