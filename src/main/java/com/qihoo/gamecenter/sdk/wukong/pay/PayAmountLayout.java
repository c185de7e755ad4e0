/*
 * Builds a vertical grid of amount cards from a list of amount items and keeps at most one card
 * selected by listening to every bound card. setPayList copies the items and rebuilds the rows,
 * and cardViews and payList share one index order. So a card's position maps straight to its item
 * in getSelectedAmount and selectIndex. Each new selection is passed on to the outer listener.
 */
package com.qihoo.gamecenter.sdk.wukong.pay;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.wukong.pay.data.PayAmountData;

import java.util.ArrayList;
import java.util.List;

public class PayAmountLayout extends LinearLayout
  implements PayAmountCardView.OnSelectChangedListener
{
  private Context context;
  private List payList;
  /**
   * Holds every built card, placeholders included, in the same order as payList.
   */
  private List cardViews;
  private PayAmountCardView.OnSelectChangedListener selectChangedListener;

  public PayAmountLayout(Context context)
  {
    super(context);
    this.context = context;
    this.payList = new ArrayList();
    this.cardViews = new ArrayList();
    setOrientation(VERTICAL);
  }

  /**
   * Only the flags "hot" and "discount" get a label; an empty or any other flag leaves the label
   * blank.
   */
  private void bindCard(PayAmountCardView card, PayAmountData.AmountItem item) {
    String flag = "";
    if (!TextUtils.isEmpty(item.getFlag())) {
        if (item.getFlag().equals("hot")) {
            flag = "热门";
        } else if (item.getFlag().equals("discount")) {
            flag = "限时优惠";
        }
    }
    card.setVirtualCoin(item.getVirtualCoin() + "个香蕉+");
    card.setPeach(item.getPeach() + "个桃子");
    card.setAmount(item.getAmount() + "元");
    card.setFlag(flag);
  }

  /**
   * Always fills whole rows: 4 items give 6 cards, and cards 5 and 6 stay invisible so the visible
   * ones keep a third of the row each. With more than six items, only the first six get cards.
   */
  private void buildCards(List list) {
    removeAllViews();
    cardViews.clear();
    int count = list.size();
    if (count == 0) {
        return;
    }

    // one row of three cards, or two rows when there are more than three items
    int total = 3;
    if (count > 3) {
        total = 6;
    }
    LinearLayout.LayoutParams lineLayoutParam = new LinearLayout.LayoutParams(-1, -2);
    LinearLayout.LayoutParams paramsHorizontal = new LinearLayout.LayoutParams(-1, -2);
    // Weight 1 on every card splits each row's width equally.
    paramsHorizontal.weight = 1.0F;
    LinearLayout row = null;

    for (int i = 0; i < total; i++) {
        if (i % 3 == 0) {
            row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            addView(row, lineLayoutParam);
        }
        PayAmountCardView card = new PayAmountCardView(context);

        if (i < count) {
            // Placeholders get no listener, so they never report selection.
            card.setOnSelectChangedListener(this);
            bindCard(card, (PayAmountData.AmountItem)list.get(i));
        } else {
            card.setVisibility(View.INVISIBLE);
        }
        cardViews.add(card);
        row.addView(card, paramsHorizontal);
    }
  }

  /**
   * Returns the item of the first selected card, or null when none is selected or the selected
   * card has no item.
   */
  public PayAmountData.AmountItem getSelectedAmount()
  {
    int size = cardViews.size();
    for (int i = 0; i < size; i++) {
        if (((PayAmountCardView)cardViews.get(i)).isSelected()) {
            if (i < payList.size()) {
                return (PayAmountData.AmountItem)payList.get(i);
            }
            break;
        }
    }
    return null;
  }

  public void selectIndex(int index)
  {
      if ((index > -1) && (index < cardViews.size())) {
          PayAmountCardView card = (PayAmountCardView)cardViews
                  .get(index);
          // Hidden placeholders are skipped, so an index past the items selects nothing.
          if (card.getVisibility() == View.VISIBLE)
              card.setSelected(true);
      }
  }

  @Override
  public void onSelectChanged(PayAmountCardView view, boolean selected)
  {
      // A deselect is not forwarded; a select clears every other card first, so one selection
      // remains.
      if (selected) {
          for (PayAmountCardView card : (List<PayAmountCardView>) cardViews) {
              if (card == view)
                  continue;
              card.setSelected(false);
          }
          selectChangedListener.onSelectChanged(view, selected);
      }
  }

  public void setOnSelectChangedListener(PayAmountCardView.OnSelectChangedListener listener)
  {
      selectChangedListener = listener;
  }

  public void setPayList(List list)
  {
      // A null list clears all items, and the rebuild then removes every card.
      payList.clear();
      if (list != null)
          payList.addAll(list);
      buildCards(payList);
  }
}
