/*
 * Mutable pair of the peach count and the coin count; both stay 0 unless set.
 */
package com.qihoo.gamecenter.sdk.wukong.gamevideo.gift;

/**
 * 油桃余额实体类
 *
 */
public class PeachBalance
{
    private int peach;
    private int coins;

    public int getPeach() {
        return peach;
    }

    public void setPeach(int peach) {
        this.peach = peach;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }


}
