package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.pay.paytype.ViewListener;

/**
 * 选择支付金额的格子：每行三个，金额以分给出、以元显示；"其他"是输入整元的编辑框，输入完成（IME完成）时通知listener。
 * getEditPayAmount()为所选或所输的金额（分），都没有时为0。
 */
public class PayAmountSelectorGrid extends LinearLayout {

    private static final int COLUMNS = 3;

    private final Activity activity;
    private String unit = "";
    private TextView selected;
    private EditText otherEdit;
    private ViewListener doneListener;

    public PayAmountSelectorGrid(Activity activity) {
        super(activity);
        this.activity = activity;
        setOrientation(VERTICAL);
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setEditViewDoneListener(ViewListener listener) {
        this.doneListener = listener;
    }

    public void setPayAmountDataArray(String[] amounts) {
        removeAllViews();
        selected = null;
        otherEdit = null;
        LinearLayout row = null;
        for (int i = 0; i < amounts.length; i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(activity);
                addView(row);
            }
            long fen = AppInfoUtils.parseLong(amounts[i]);
            TextView cell = fen > 0 ? amountCell(fen) : otherCell(amounts[i]);
            cell.setGravity(Gravity.CENTER);
            cell.setBackgroundColor(Color.LTGRAY);
            LayoutParams lp = new LayoutParams(AppInfoUtils.dip2px(activity, 80F), AppInfoUtils.dip2px(activity, 40F));
            lp.setMargins(5, 5, 5, 5);
            row.addView(cell, lp);
        }
    }

    private TextView amountCell(final long fen) {
        final TextView cell = new TextView(activity);
        cell.setText(fen / 100 + unit);
        cell.setTag(Long.valueOf(fen));
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(cell);
                if (otherEdit != null) {
                    otherEdit.setText("");
                }
            }
        });
        return cell;
    }

    private TextView otherCell(String hint) {
        otherEdit = new EditText(activity);
        otherEdit.setHint(hint);
        otherEdit.setSingleLine(true);
        otherEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        otherEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        otherEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    select(null);
                }
            }
        });
        otherEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE && doneListener != null) {
                    doneListener.onEvent(actionId, v, null);
                    return true;
                }
                return false;
            }
        });
        return otherEdit;
    }

    private void select(TextView cell) {
        if (selected != null) {
            selected.setBackgroundColor(Color.LTGRAY);
        }
        selected = cell;
        if (cell != null) {
            cell.setBackgroundColor(0xFFFF8A00);
        }
    }

    /** 所选或所输的金额（分），没有时为0 */
    public int getEditPayAmount() {
        if (otherEdit != null && otherEdit.length() > 0) {
            long yuan = AppInfoUtils.parseLong(otherEdit.getText().toString());
            return yuan > 0 && yuan <= Integer.MAX_VALUE / 100 ? (int) (yuan * 100) : 0;
        }
        return selected == null ? 0 : ((Long) selected.getTag()).intValue();
    }
}
