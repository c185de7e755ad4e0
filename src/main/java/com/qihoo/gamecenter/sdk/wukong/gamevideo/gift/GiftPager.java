/*
 * Splits a list into consecutive pages of 8 items and returns them in order from nextPage.
 * setItems resets the position to the first page.
 */
package com.qihoo.gamecenter.sdk.wukong.gamevideo.gift;

import java.util.List;

public class GiftPager
{
    private int pageIndex;
    private List items;
    private final int pageSize = 8;

    public GiftPager(List list)
    {
        setItems(list);
    }

    public void setItems(List list)
    {
        items = list;
        pageIndex = 0;
    }

    public boolean isEmpty()
    {
        return items == null || items.size() == 0;
    }

    public int getPageCount()
    {
        // For example, 17 items give (17-1)/8+1 = 3 pages, and 16 items give 2.
        return isEmpty() ? 0 : (-1 + items.size()) / 8 + 1;
    }

    /**
     * Returns subList views over items and advances the position. With 10 items, the first call
     * returns indices 0-8, the second 8-10, and the third null.
     */
    public List nextPage() {
        List list = null;
        if (isEmpty() || pageIndex >= items.size())
            return list;
        if (pageIndex + 8 <= items.size()) {
            list = items.subList(pageIndex, pageIndex + 8);
            pageIndex = pageIndex + 8;
        } else {
            list = items.subList(pageIndex, items.size());
            pageIndex = items.size();
        }
        return list;
    }
}
