package com.garnenix.membersapp.wallet;

/**
 * How a wallet card type is shown: the brand image's drawable name, the mask put before the last
 * digits and the brand label.
 */
public class CreditCardType {

    private String strImgCardBrand;
    private String strMaskCardType;
    private String strCardType;

    public String getStrImgCardBrand() {
        return strImgCardBrand;
    }

    public void setStrImgCardBrand(String strImgCardBrand) {
        this.strImgCardBrand = strImgCardBrand;
    }

    public String getStrMaskCardType() {
        return strMaskCardType;
    }

    public void setStrMaskCardType(String strMaskCardType) {
        this.strMaskCardType = strMaskCardType;
    }

    public String getStrCardType() {
        return strCardType;
    }

    public void setStrCardType(String strCardType) {
        this.strCardType = strCardType;
    }
}
