// Stand-in for the Verve ad SDK's DFP mediation (not served): the partner keyword as custom-event extras.
package com.vervewireless.advert.mediation;

import android.os.Bundle;

public class DFPExtras {
    private String partnerKeyword;

    public void setPartnerKeyword(String partnerKeyword) {
        this.partnerKeyword = partnerKeyword;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("partnerKeyword", partnerKeyword);
        return bundle;
    }
}
