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
  private List cardViews;
  private PayAmountCardView.OnSelectChangedListener selectChangedListener;

  public PayAmountLayout(Context paramContext)
  {
    super(paramContext);
    this.context = paramContext;
    this.payList = new ArrayList();
    this.cardViews = new ArrayList();
    setOrientation(VERTICAL);
  }

  private void bindCard(PayAmountCardView paramPayAmountCardView, PayAmountData.AmountItem item) {
    String flag = "";
    if (!TextUtils.isEmpty(item.getFlag())) {
        if (item.getFlag().equals("hot")) {
            flag = "热门";
        } else if (item.getFlag().equals("discount")) {
            flag = "限时优惠";
        }
    }
    paramPayAmountCardView.setVirtualCoin(item.getVirtualCoin() + "个香蕉+");
    paramPayAmountCardView.setPeach(item.getPeach() + "个桃子");
    paramPayAmountCardView.setAmount(item.getAmount() + "元");
    paramPayAmountCardView.setFlag(flag);
  }

  private void buildCards(List list) {
    removeAllViews();
    cardViews.clear();
    int count = list.size();
    if (count == 0) {
        return;
    }

    // one row of three cards, or two rows when there are more than three items
    int k = 3;
    if (count > 3) {
        k = 6;
    }
    LinearLayout.LayoutParams lineLayoutParam = new LinearLayout.LayoutParams(-1, -2);
    LinearLayout.LayoutParams paramsHorizontal = new LinearLayout.LayoutParams(-1, -2);
    paramsHorizontal.weight = 1.0F;
    LinearLayout localLinearLayout = null;

    for (int amountCardView = 0; amountCardView < k; amountCardView++) {
        if (amountCardView % 3 == 0) {
            localLinearLayout = new LinearLayout(context);
            localLinearLayout.setOrientation(HORIZONTAL);
            addView(localLinearLayout, lineLayoutParam);
        }
        PayAmountCardView localPayAmountCardView = new PayAmountCardView(context);

        if (amountCardView < count) {
            localPayAmountCardView.setOnSelectChangedListener(this);
            bindCard(localPayAmountCardView, (PayAmountData.AmountItem)list.get(amountCardView));
        } else {
            localPayAmountCardView.setVisibility(View.INVISIBLE);
        }
        cardViews.add(localPayAmountCardView);
        localLinearLayout.addView(localPayAmountCardView, paramsHorizontal);
    }
  }

  public PayAmountData.AmountItem getSelectedAmount()
  {
    int size = cardViews.size();
    for (int i = 0; i < size; i++) {
        PayAmountCardView localPayAmountCardView = (PayAmountCardView)cardViews.get(i);
        if (localPayAmountCardView.isSelected()) {
            if (i < payList.size()) {
                return (PayAmountData.AmountItem)payList.get(i);
            }
            break;
        }
    }
    return null;
  }

  public void selectIndex(int paramInt)
  {
      if ((paramInt > -1) && (paramInt < cardViews.size())) {
          PayAmountCardView localPayAmountCardView = (PayAmountCardView)cardViews
                  .get(paramInt);
          if (localPayAmountCardView.getVisibility() == View.VISIBLE)
              localPayAmountCardView.setSelected(true);
      }
  }

  @Override
  public void onSelectChanged(PayAmountCardView view, boolean paramBoolean)
  {
      if (paramBoolean) {
          for (PayAmountCardView localObject : (List<PayAmountCardView>) cardViews) {
              if (localObject == view)
                  continue;
              localObject.setSelected(false);
          }
          selectChangedListener.onSelectChanged(view, paramBoolean);
      }
  }

  public void setOnSelectChangedListener(PayAmountCardView.OnSelectChangedListener paramOnSelectChangedListener)
  {
      selectChangedListener = paramOnSelectChangedListener;
  }

  public void setPayList(List list)
  {
      payList.clear();
      if (list != null)
          payList.addAll(list);
      buildCards(payList);
  }
}
