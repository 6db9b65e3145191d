/*
 * Holds one wallet card as the list screen shows it: display strings for the brand label, masked
 * number, holder, expiry and logo drawable name, plus the integer card type, the wallet id and the
 * source Wallet. The list screen fills these through setters from each server Wallet. The adapter
 * reads them back to draw and highlight rows, and the delete request uses generateWalletId and the
 * card type. The card type alone decides the family and Flexicard cases.
 */
package com.garnenix.membersapp.wallet;

import com.garnenix.membersapp.common.Constants;
import com.garnenix.membersapp.model.wallet.Wallet;

public class CreditCard {

    private int beneficiaryId;
    private String walletId;
    private String strTypeCreditCard;
    private int cardType;
    private String strHolderCreditCard;
    private String strNumberCreditCard;
    private String strExpCreditCard;
    private int idCreditCard;
    private String strImgCreditCard;
    private Wallet wallet;

    public CreditCard(){

    }

    public int getIDCreditCard() {
        return idCreditCard;
    }

    public void setIDCreditCard(int idCreditCard) {
        this.idCreditCard = idCreditCard;
    }

    public int getBeneficiaryId() {
        return beneficiaryId;
    }

    public void setBeneficiaryId(int beneficiaryId) {
        this.beneficiaryId = beneficiaryId;
    }

    public String getWalletId() {
        return walletId;
    }

    public void setWalletId(String walletId) {
        this.walletId = walletId;
    }


    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public String getTypeCreditCard() {
        return strTypeCreditCard;
    }

    public void setTypeCreditCard(String strTypeCreditCard) {
        this.strTypeCreditCard = strTypeCreditCard;
    }

    public String getNumberCreditCard() {
        return strNumberCreditCard;
    }

    public void setNumberCreditCard(String strNumberCreditCard) {
        this.strNumberCreditCard = strNumberCreditCard;
    }

    public String getHolderCreditCard() {
        return strHolderCreditCard;
    }

    public void setHolderCreditCard(String strHolderCreditCard) {
        this.strHolderCreditCard = strHolderCreditCard;
    }

    public String getExpCreditCard() {
        return strExpCreditCard;
    }

    public void setExpCreditCard(String strExpCreditCard) {
        this.strExpCreditCard = strExpCreditCard;
    }


    public String getImgCreditCard() {
        return strImgCreditCard;
    }

    public void setImgCreditCard(String strImgCreditCard) {
        this.strImgCreditCard = strImgCreditCard;
    }

    public Wallet getWallet() {
        return wallet;
    }

    public void setWallet(Wallet wallet) {
        this.wallet = wallet;
    }

    /**
     * Prefers the id held by the attached Wallet, so only a card with no Wallet falls back to the
     * walletId field. String.valueOf is given an object there, so a null field comes back as the
     * text "null".
     */
    public String generateWalletId() {

        if(wallet != null) {
            return wallet.getWalletId();
        } else {
            return String.valueOf(walletId);
        }

    }

    /**
     * Needs a non-null number of at least four characters, otherwise substring throws. For the
     * masked number "**** **** **** 1234" it returns "1234".
     */
    public String getLastFourDigitsCreditCard(){
        return this.strNumberCreditCard.substring(this.strNumberCreditCard.length()-4, this.strNumberCreditCard.length());
    }

    public boolean isTarjetaDeLaFamilia() {
        return this.cardType == Constants.CREDIT_CARDS_TYPE_FAMILIA;
    }

    public boolean isFlexiCard() {
        return this.cardType == Constants.CREDIT_CARDS_TYPE_FLEXICARD;
    }

}
