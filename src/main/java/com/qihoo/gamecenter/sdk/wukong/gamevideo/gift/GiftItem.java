/*
 * Mutable holder for one entry of the gift list response, filled by GiftListParser. The label is
 * the price, or the count when the price is empty.
 */
package com.qihoo.gamecenter.sdk.wukong.gamevideo.gift;

public class GiftItem
{
    private String type;
    private String name;
    /**
     * Kept as text; SendGiftView.deductPeach converts it with Integer.valueOf.
     */
    private String price;
    private String label;
    private int id;
    private int num;

    public String getType()
    {
        return type;
    }

    public int getId()
    {
        return id;
    }

    public String getLabel()
    {
        return label;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getPrice()
    {
        return price;
    }

    public void setNum(int num)
    {
        this.num = num;
    }

    public void setPrice(String price)
    {
        this.price = price;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getNum()
    {
        return num;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }
}
