package com.evdelia.CRBT;

import android.app.Activity;

import java.util.ArrayList;

/**
 * BuyNowScreen's rows of the tones set for all callers: Replace sets the chosen song (BuyNowScreen.song)
 * as the tone for all callers (stype 1, ucode 0), the twin of ToneQryListAdapterBuyNowSpl.
 */
public class ToneQryListAdapterBuyNowAll extends ToneQryListAdapterBuyNowSpl {

    public ToneQryListAdapterBuyNowAll(Activity activity, ArrayList<Tone> toneList) {
        super(activity, toneList);
    }

    @Override
    String callerParams(String caller_msisdn) {
        return "&ucode=0&scode=0&albumFlag=0&cbsmsisdn=";
    }
}
