/*
 * Shows a bottom dialog where the user picks one of two payment options, with the price and a
 * currency symbol. choosePayPosition, an index into payOptionData, is shared by the adapter, the
 * row click handler, showPrice and the pay button. setPrice may run before or after the view
 * exists, because showPrice updates whatever is present and onCreateView calls it again. Selecting
 * a row reports the option code through onChoosePayType. The pay button dismisses the dialog and
 * reports the selected code through toPay.
 */
package com.fenlenia.lsplat.lsbtvapp.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.talroria.appbaselib.settings.LanguageManager;

import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class PayOptionsDialogFragment extends BaseDialogFragment {

    /**
     * These are the option codes given to the listener; the order of payOptionData sets which row
     * shows which option.
     */
    public static final int PAYPAL = 1;
    public static final int WECHAT = 2;
    private int[] payOptionData = {PAYPAL, WECHAT};
    private RecyclerView recyclerView;
    private TextView moneyNumberTextView;
    private TextView moneyTypeTextView;
    /**
     * This holds a row index into payOptionData, not an option code.
     */
    private int choosePayPosition = 0;
    private PayOptionsListener listener;
    private double price = 0;
    /**
     * Currency unit 2 maps to CNY in getMoneySymbol and any other value maps to USD; units 1 and 2
     * also preselect the first or the second row.
     */
    private int moneyType = 1;

    public void setPrice(double price, int currencyUnit) {
        this.price = price;
        this.moneyType = currencyUnit;
        showPrice();
    }

    public void setListener(PayOptionsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host context implements the listener, it replaces one set earlier. Otherwise the
        // cast failure is swallowed and any earlier listener stays.
        try {
            listener = (PayOptionsListener) context;
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.pay_options_layout, null);
        recyclerView = view.findViewById(R.id.pay_options);
        moneyTypeTextView = view.findViewById(R.id.money_type);
        moneyNumberTextView = view.findViewById(R.id.money_num);
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayOptionsDialogFragment.this.dismiss();
            }
        });
        view.findViewById(R.id.to_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then reports the code of the row that is currently selected.
                PayOptionsDialogFragment.this.dismiss();
                if (listener != null) {
                    listener.toPay(payOptionData[choosePayPosition]);
                }
            }
        });
        // Rows inflated without a parent have no layout params, so the defaults are made to fill
        // the width (-1) and wrap the height (-2).
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(-1, -2);
            }
        };
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(new Adapter());
        showPrice();
        return view;
    }

    private void showPrice() {
        // The texts change only once the views exist and the price is positive, so a zero price
        // leaves the layout's own text.
        if (moneyTypeTextView != null && moneyNumberTextView != null && price > 0) {
            moneyTypeTextView.setText(getMoneySymbol(moneyType));
            moneyNumberTextView.setText(fmtPrice(price));
        }
        // Any other unit leaves the current selection unchanged.
        if (moneyType == 1) {
            choosePayPosition = 0;
        } else if (moneyType == 2) {
            choosePayPosition = 1;
        }
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * 通过货币单位获取符号
     *
     * @param currencyUnit 货币单位
     * @return 货币符号
     */
    public String getMoneySymbol(int currencyUnit) {
        // The symbol is localized with the system locale, so the same currency can show a
        // different symbol under different locales.
        return Currency.getInstance(currencyUnit == 2 ? "CNY" : "USD")
                .getSymbol(getDefaultLocal());
    }

    private String fmtPrice(double price) {
        // The cast truncates toward zero. When nothing is lost the value prints as a whole number:
        // 12.0 gives "12", while 12.5 fails the check and prints as "12.5".
        long integer = (long) price;
        if (price == integer) {
            return String.format("%d", integer);
        } else {
            return String.format("%s", price);
        }
    }

    private Locale getDefaultLocal() {
        return LanguageManager.getSystemLocale();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Stretches the dialog window to full width with wrapped height and pins it to the screen
        // bottom. This assumes getDialog() is non-null at this point.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = -1;
        params.height = -2;
        params.gravity = Gravity.BOTTOM;
        getDialog().getWindow().setAttributes(params);
    }

    @Override
    public int getTheme() {
        return R.style.OptionsDialog3;
    }

    class Adapter extends RecyclerView.Adapter<ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = View.inflate(requireContext(), R.layout.pay_options_item, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
            // An empty payload list falls through to a full bind, while the "choose" payload only
            // repaints the checkbox.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                boolean bool = TextUtils.equals("choose", payloads.get(0).toString());
                if (bool) {
                    holder.chooseStatusImageView.setImageResource(position == choosePayPosition ? R.mipmap.checkbox_check : R.mipmap.checkbox_normal);
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            int payType = payOptionData[position];
            // The click listener in ViewHolder reads this position tag to know which row was
            // tapped.
            holder.itemView.setTag(position);
            if (payType == PAYPAL) {
                holder.payTypeTextView.setText(R.string.PayPal);
                // The icon is set both as the left and as the start drawable, so it leads the text
                // in either layout direction.
                holder.payTypeTextView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.paypal_icon, 0, 0, 0);
                holder.payTypeTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.paypal_icon, 0, 0, 0);
            } else if (payType == WECHAT) {
                holder.payTypeTextView.setText(R.string.wechat);
                holder.payTypeTextView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.wechat_icon, 0, 0, 0);
                holder.payTypeTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.wechat_icon, 0, 0, 0);
            }

            holder.chooseStatusImageView.setImageResource(position == choosePayPosition ? R.mipmap.checkbox_check : R.mipmap.checkbox_normal);
        }

        @Override
        public int getItemCount() {
            return payOptionData.length;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView payTypeTextView;
        private ImageView chooseStatusImageView;

        public ViewHolder(View view) {
            super(view);
            payTypeTextView = view.findViewById(R.id.pay_type_img);
            chooseStatusImageView = view.findViewById(R.id.status);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() instanceof Integer) {
                        // Repaints the previous and the new row with the "choose" payload so only
                        // their checkboxes refresh; tapping the selected row notifies that row
                        // twice.
                        int oldPosition = choosePayPosition;
                        choosePayPosition = (int) v.getTag();
                        recyclerView.getAdapter().notifyItemChanged(oldPosition, "choose");
                        recyclerView.getAdapter().notifyItemChanged(choosePayPosition, "choose");
                        if (listener != null) listener.onChoosePayType(payOptionData[choosePayPosition]);
                    }
                }
            });
        }
    }

    public interface PayOptionsListener {
        void onChoosePayType(int type);

        void toPay(int type);
    }
}
