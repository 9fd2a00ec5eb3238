/*
 * Backs an expandable list whose groups are MerchantExpandableModal entries, each showing a title
 * and a currency-formatted total, and whose children are the entries of that group's
 * merchantTransactions list. Each child is bound by its runtime type: MerchantCardTransaction,
 * MerchantPaypalTransaction or MerchantOrderTransaction, each with its own amount, date, type and
 * button rules. The public showCheck and canRefund flags are read at bind time, so changes to them
 * show only once rows are rebound. In selection mode a row tap flips the model object's checked
 * flag and reports it to the select listener. The refund and print buttons pass the row's object
 * to their own listeners.
 */
package com.alrovik.partner.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.alrovik.partner.MyApp;
import com.alrovik.partner.R;
import com.alrovik.partner.common.CommonFunctions;
import com.alrovik.partner.common.Validators;
import com.alrovik.partner.interfaces.ExpandableItemClickListener;
import com.alrovik.partner.models.MerchantCardTransaction;
import com.alrovik.partner.models.MerchantExpandableModal;
import com.alrovik.partner.models.MerchantOrderTransaction;
import com.alrovik.partner.models.MerchantPaypalTransaction;

import java.util.ArrayList;

public class MerchantTransactionsAdapter extends BaseExpandableListAdapter {
	Context context;
	/**
	 * Each listener is optional: every call site checks for null, so passing null just disables
	 * that action.
	 */
	private ExpandableItemClickListener refundClickListener, printClickListener, selectItemClickListener;
	private ArrayList<MerchantExpandableModal> expandableModals;
	/**
	 * showCheck turns on selection mode with a radio button per row; canRefund controls whether
	 * refund buttons can appear at all.
	 */
	public boolean showCheck = false, canRefund = false;
	public RadioButton lastCheckedRadio;
	private int merchantRole = MyApp.getInstance().getMyPreferences().getMerchantRole();

	public MerchantTransactionsAdapter(Context context, ArrayList<MerchantExpandableModal> expandableModals, ExpandableItemClickListener selectItemClickListener, ExpandableItemClickListener refundClickListener, ExpandableItemClickListener printClickListener) {
		this.context = context;
		this.expandableModals = expandableModals;
		this.refundClickListener = refundClickListener;
		this.printClickListener = printClickListener;
		this.selectItemClickListener = selectItemClickListener;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Children come straight from the group's merchantTransactions list, so it must not be
		// null for any group.
		return expandableModals.get(groupPosition).merchantTransactions.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return expandableModals.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return expandableModals.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are list positions, which is why hasStableIds below reports false.
		return groupPosition;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return expandableModals.get(groupPosition).merchantTransactions.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Inflates only when the list has no recycled view to reuse; otherwise the old row is
		// rebound in place.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_merchant_transaction_header_expandable, null);
		}

		TextView tvMonth = convertView.findViewById(R.id.tvMonth);
		TextView tvTotal = convertView.findViewById(R.id.tvTotal);

		ImageView ivExpand = convertView.findViewById(R.id.ivExpand);
		// The arrow is rotated 90 degrees while the group is open and reset to 0 when closed,
		// because a recycled header keeps its last rotation.
		if (isExpanded) {
			ivExpand.setRotation(90);
		} else {
			ivExpand.setRotation(0);
		}

		MerchantExpandableModal expandableModal = (MerchantExpandableModal) getGroup(groupPosition);
		tvMonth.setText(expandableModal.title);
		// The total is held as a string and parsed here, so a value that is not a valid float
		// makes Float.parseFloat throw NumberFormatException.
		tvTotal.setText(MyApp.getInstance().currencySymbol + MyApp.df.format(Float.parseFloat(expandableModal.total)));
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// view and convertView end up as the same row, either the recycled one or the one just
		// inflated.
		View view = convertView;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_merchant_transaction_expandable, null);
			view = convertView;
		}

		MaterialButton btnRefund = view.findViewById(R.id.btnRefund);
		MaterialButton btnPrint = view.findViewById(R.id.btnPrint);

		TextView tvBrand = view.findViewById(R.id.tvBrand);
		TextView tvDate = view.findViewById(R.id.tvDate);
		TextView tvAmount = view.findViewById(R.id.tvAmount);
		TextView tvType = view.findViewById(R.id.tvType);
		final TextView tvOrderId = view.findViewById(R.id.tvOrderId);
		final TextView tvPaymentMethod = view.findViewById(R.id.tvPaymentMethod);

		ImageView ivEntry = view.findViewById(R.id.ivEntry);
		LinearLayout llMainLayout = view.findViewById(R.id.llMainLayout);
		RadioButton rbChecked = view.findViewById(R.id.rbChecked);

		// Margins are set on every bind, 16dp left and right and 8dp top and bottom, converted to
		// pixels for the current screen.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(CommonFunctions.dpToPx(context, 16), CommonFunctions.dpToPx(context, 8), CommonFunctions.dpToPx(context, 16), CommonFunctions.dpToPx(context, 8));
		llMainLayout.setLayoutParams(layoutParams);
		
		final Object object = getChild(groupPosition, childPosition);

		// Hidden by default because only order rows use these two fields, and a recycled row may
		// still show them from an earlier order.
		tvOrderId.setVisibility(View.GONE);
		tvPaymentMethod.setVisibility(View.GONE);

		if (object instanceof MerchantCardTransaction) {
			final MerchantCardTransaction transaction = (MerchantCardTransaction) getChild(groupPosition, childPosition);
			// The card amount is divided by 100 in float arithmetic before formatting, e.g. an
			// amount of 1250 becomes 12.5.
			tvAmount.setText(MyApp.getInstance().getCurrencySymbol() + MyApp.df.format((float) transaction.amount / 100));

			// A formatted date string is used when present. Otherwise created is treated as
			// seconds and turned into milliseconds by appending "000" to its text, e.g. 1234
			// becomes 1234000.
			if (!Validators.isNullOrEmpty(transaction.transaction_date_time)){
				tvDate.setText(CommonFunctions.formatUnknownDateTime(transaction.transaction_date_time, MyApp.PHP_TIMEFORMAT, "dd MMM, hh:mm a"));
			}else {
				tvDate.setText(CommonFunctions.formatMiliToDesireFormat(Long.parseLong(transaction.created + "000"), "dd MMM, hh:mm a"));
			}

			tvType.setText(transaction.reporting_category);

			// Only a "charge" shows the card brand and print button, and it offers refund only if
			// refunds are allowed and the charge is not already refunded. Any other category hides
			// all three.
			if (transaction.reporting_category.equalsIgnoreCase("charge")) {
				if (canRefund && !transaction.refunded)
					btnRefund.setVisibility(View.VISIBLE);
				else
					btnRefund.setVisibility(View.GONE);

				tvBrand.setText(transaction.card_brand);
				tvBrand.setVisibility(View.VISIBLE);
				btnPrint.setVisibility(View.VISIBLE);
			} else if (transaction.reporting_category.equalsIgnoreCase("refund")) {
				tvBrand.setVisibility(View.GONE);
				btnRefund.setVisibility(View.GONE);
				btnPrint.setVisibility(View.GONE);
			} else {
				tvBrand.setVisibility(View.GONE);
				btnRefund.setVisibility(View.GONE);
				btnPrint.setVisibility(View.GONE);
			}

			if (this.showCheck) {
				rbChecked.setVisibility(View.VISIBLE);
				rbChecked.setChecked(transaction.checked);
				rbChecked.setEnabled(true);

				llMainLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The check is repeated inside the click handler because the listener
						// stays on a recycled row after showCheck is switched off, so it then does
						// nothing.
						if (showCheck) {
							// The checked state lives on the model object, so it survives
							// recycling and is restored by setChecked on the next bind.
							transaction.checked = !transaction.checked;
							rbChecked.setChecked(transaction.checked);

							if (selectItemClickListener != null) {
								selectItemClickListener.onItemClick(groupPosition, childPosition, transaction);
							}
						}
					}
				});
			} else {
				rbChecked.setVisibility(View.GONE);
				rbChecked.setEnabled(false);
			}
		}

		if (object instanceof MerchantPaypalTransaction) {
			final MerchantPaypalTransaction payPalTransaction = (MerchantPaypalTransaction) getChild(groupPosition, childPosition);
			tvAmount.setText(MyApp.getInstance().getCurrencySymbol() + MyApp.df.format(payPalTransaction.transaction_amount));

			tvDate.setText(CommonFunctions.formatUnknownDateTime(payPalTransaction.sale_created_at, "yyyy-MM-dd'T'HH:mm:ss'Z'", "dd MMM, hh:mm a"));

			tvType.setText(payPalTransaction.sale_state);
			tvBrand.setVisibility(View.GONE);

			// A PayPal sale can be refunded only while it is "partially_refunded" or "completed"
			// and canRefund is set. Print is never shown for PayPal rows.
			if (payPalTransaction.sale_state.equalsIgnoreCase("refunded")) {
				btnRefund.setVisibility(View.GONE);
				btnPrint.setVisibility(View.GONE);
			} else if (payPalTransaction.sale_state.equalsIgnoreCase("partially_refunded")) {
				if (canRefund)
					btnRefund.setVisibility(View.VISIBLE);
				else
					btnRefund.setVisibility(View.GONE);

				btnPrint.setVisibility(View.GONE);
				tvBrand.setVisibility(View.VISIBLE);
				// For partial refunds the brand field is reused to show the refunded amount
				// followed by " refunded".
				tvBrand.setText(MyApp.getInstance().currencySymbol + MyApp.df.format(payPalTransaction.refunded_amount) + " refunded");
			} else if (payPalTransaction.sale_state.equalsIgnoreCase("completed")) {
				if (canRefund)
					btnRefund.setVisibility(View.VISIBLE);
				else
					btnRefund.setVisibility(View.GONE);

				btnPrint.setVisibility(View.GONE);
			} else {
				btnRefund.setVisibility(View.GONE);
				btnPrint.setVisibility(View.GONE);
			}

			if (this.showCheck) {
				rbChecked.setVisibility(View.VISIBLE);
				rbChecked.setChecked(payPalTransaction.checked);
				rbChecked.setEnabled(true);

				llMainLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (showCheck) {
							payPalTransaction.checked = !payPalTransaction.checked;
							rbChecked.setChecked(payPalTransaction.checked);

							if (selectItemClickListener != null) {
								selectItemClickListener.onItemClick(groupPosition, childPosition, payPalTransaction);
							}
						}
					}
				});
			} else {
				rbChecked.setVisibility(View.GONE);
				rbChecked.setEnabled(false);
			}
		}

		if (object instanceof MerchantOrderTransaction) {
			final MerchantOrderTransaction orderTransaction = (MerchantOrderTransaction) getChild(groupPosition, childPosition);

			// When fee data is present the row shows the total fee as a negative amount; otherwise
			// it shows the order's grand total.
			if (orderTransaction.calculated_fees != null) {
				tvAmount.setText("-" + MyApp.getInstance().getCurrencySymbol() + MyApp.df.format(orderTransaction.calculated_fees.total_fee));
			} else {
				tvAmount.setText(MyApp.getInstance().getCurrencySymbol() + MyApp.df.format(orderTransaction.grand_total));
			}

			tvDate.setText(CommonFunctions.formatUnknownDateTime(orderTransaction.order_date, "yyyy-MM-dd HH:mm:ss", "dd MMM, hh:mm a"));

			tvType.setText(orderTransaction.order_status);
			tvBrand.setText(orderTransaction.order_type);

			// Order rows never offer refund or print, but they show the order type, the order id
			// with a "#ODR" prefix and a fixed "COD" payment label.
			btnRefund.setVisibility(View.GONE);
			btnPrint.setVisibility(View.GONE);
			tvBrand.setVisibility(View.VISIBLE);

			tvOrderId.setVisibility(View.VISIBLE);
			tvPaymentMethod.setVisibility(View.VISIBLE);

			tvOrderId.setText("#ODR" + orderTransaction.order_id);
			tvPaymentMethod.setText("COD");

			if (this.showCheck) {
				rbChecked.setVisibility(View.VISIBLE);
				rbChecked.setChecked(orderTransaction.checked);
				rbChecked.setEnabled(true);

				llMainLayout.setOnClickListener(v -> {
					if (showCheck) {
						orderTransaction.checked = !orderTransaction.checked;
						rbChecked.setChecked(orderTransaction.checked);
						if (selectItemClickListener != null) {
							selectItemClickListener.onItemClick(groupPosition, childPosition, orderTransaction);
						}
					}
				});
			} else {
				rbChecked.setVisibility(View.GONE);
				rbChecked.setEnabled(false);
			}
		}

		// Both button listeners are set again on every bind so that a recycled row reports its
		// current positions and object, not those of the row it showed before.
		btnRefund.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (refundClickListener != null) {
					refundClickListener.onItemClick(groupPosition, childPosition, object);
				}
			}
		});

		btnPrint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (printClickListener != null) {
					printClickListener.onItemClick(groupPosition, childPosition, object);
				}
			}
		});
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are selectable, so taps on child rows are passed on by the list.
		return true;
	}

}
