package com.qihoo.gamecenter.sdk.pay;

/**
 * 一种支付方式（服务器的支付方式列表中的一条）。金额单位为分；同一银行代码即同一支付方式。
 */
public class PayType {
    private String bankCode;
    private String name;
    private int moneyType;
    private int minMoney;
    private int maxMoney;
    private String tip;
    private String actionText;
    private float rate;
    private String tpl;
    private String[] options;
    private String[] banks;
    private int moreTip;
    private int defaultMoney;
    private int couponSwitch;
    private int qcoinSwitch;

    public PayType() {
    }

    public PayType(String bankCode, String name, int moneyType, int minMoney, int maxMoney, String tip,
            String actionText, float rate, String tpl, String[] options, String[] banks, int moreTip,
            int defaultMoney, int couponSwitch, int qcoinSwitch) {
        this.bankCode = bankCode;
        this.name = name;
        this.moneyType = moneyType;
        this.minMoney = minMoney;
        this.maxMoney = maxMoney;
        this.tip = tip;
        this.actionText = actionText;
        this.rate = rate;
        this.tpl = tpl;
        this.options = options;
        this.banks = banks;
        this.moreTip = moreTip;
        this.defaultMoney = defaultMoney;
        this.couponSwitch = couponSwitch;
        this.qcoinSwitch = qcoinSwitch;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getType() {
        return bankCode;
    }

    /** 这种方式单笔可付的最大金额（分） */
    public long getBalance() {
        return maxMoney;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMoneyType() {
        return moneyType;
    }

    public void setMoneyType(int moneyType) {
        this.moneyType = moneyType;
    }

    public int getMinMoney() {
        return minMoney;
    }

    public void setMinMoney(int minMoney) {
        this.minMoney = minMoney;
    }

    public int getMaxMoney() {
        return maxMoney;
    }

    public void setMaxMoney(int maxMoney) {
        this.maxMoney = maxMoney;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getActionText() {
        return actionText;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public String getTpl() {
        return tpl;
    }

    public void setTpl(String tpl) {
        this.tpl = tpl;
    }

    public String[] getOptions() {
        return options;
    }

    public void setOptions(String[] options) {
        this.options = options;
    }

    public String[] getBanks() {
        return banks;
    }

    public void setBanks(String[] banks) {
        this.banks = banks;
    }

    public int getMoreTip() {
        return moreTip;
    }

    public void setMoreTip(int moreTip) {
        this.moreTip = moreTip;
    }

    public int getDefaultMoney() {
        return defaultMoney;
    }

    public void setDefaultMoney(int defaultMoney) {
        this.defaultMoney = defaultMoney;
    }

    public int getCouponSwitch() {
        return couponSwitch;
    }

    public void setCouponSwitch(int couponSwitch) {
        this.couponSwitch = couponSwitch;
    }

    public int getQcoinSwitch() {
        return qcoinSwitch;
    }

    public void setQcoinSwitch(int qcoinSwitch) {
        this.qcoinSwitch = qcoinSwitch;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PayType)) {
            return false;
        }
        String other = ((PayType) o).bankCode;
        return bankCode == null ? other == null : bankCode.equals(other);
    }

    @Override
    public int hashCode() {
        return bankCode == null ? 0 : bankCode.hashCode();
    }
}
