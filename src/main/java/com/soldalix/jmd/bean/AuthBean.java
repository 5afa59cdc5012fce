/*
 * Holds four verification results, for ID card, face, bank card and telephone, each as a passed
 * flag paired with a passed time.
 */
package com.soldalix.jmd.bean;

import com.soldalix.jmd.base.BaseBean;

/**
 * 用户认证bean
 *
 */
public class AuthBean extends BaseBean {

    /**
     * Flags start false and times start 0, so a fresh bean reads as nothing passed and no time
     * recorded; setters store values without checking that flag and time agree.
     */
    private boolean idCard = false;
    private long idCardPassedTime= 0;
    private boolean face = false;
    private long facePassedTime= 0;
    private boolean bankCard = false;
    private long bankCardPassedTime= 0;
    private boolean telephone = false;
    private long telephonePassedTime= 0;


    public boolean isIdCard() {
        return idCard;
    }

    public void setIdCard(boolean idCard) {
        this.idCard = idCard;
    }

    /**
     * The time is a plain long whose unit the bean does not define; it is stored exactly as set.
     */
    public long getIdCardPassedTime() {
        return idCardPassedTime;
    }

    public void setIdCardPassedTime(long idCardPassedTime) {
        this.idCardPassedTime = idCardPassedTime;
    }

    public boolean isFace() {
        return face;
    }

    public void setFace(boolean face) {
        this.face = face;
    }

    public long getFacePassedTime() {
        return facePassedTime;
    }

    public void setFacePassedTime(long facePassedTime) {
        this.facePassedTime = facePassedTime;
    }

    public boolean isBankCard() {
        return bankCard;
    }

    public void setBankCard(boolean bankCard) {
        this.bankCard = bankCard;
    }

    public long getBankCardPassedTime() {
        return bankCardPassedTime;
    }

    public void setBankCardPassedTime(long bankCardPassedTime) {
        this.bankCardPassedTime = bankCardPassedTime;
    }

    public boolean isTelephone() {
        return telephone;
    }

    public void setTelephone(boolean telephone) {
        this.telephone = telephone;
    }

    public long getTelephonePassedTime() {
        return telephonePassedTime;
    }

    public void setTelephonePassedTime(long telephonePassedTime) {
        this.telephonePassedTime = telephonePassedTime;
    }
}
