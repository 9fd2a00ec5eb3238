/*
 * Builds receipts, order tickets and reports for the terminal printer by making one PosApiHelper
 * call after another. Each public print method can print a logo bitmap first. It then prints
 * blocks of text, setting alignment, bold and font before each block, and ends with PrintFeedPaper
 * and PrintStart. Columns are made by padding strings with spaces to 32 or 16 characters, which
 * the private helpers at the end of the class do for wrapped item lines, label and value lines,
 * addon lines and report columns. Every instance shares one PosApiHelper and one DecimalFormat,
 * and printOrder resets that formatter's pattern on each call. Money arrives either as text, which
 * has its £ signs removed and " GBP" added, or as numbers formatted through MyApp.df.
 */
package com.alrovik.partner1.common.printer

import android.graphics.Bitmap
import android.util.Log

import com.ctk.sdk.PosApiHelper
import com.alrovik.partner1.MyApp
import com.alrovik.partner1.common.CommonFunctions
import com.alrovik.partner1.common.Validators
import com.alrovik.partner1.models.OrderDetail
import com.alrovik.partner1.models.ReportTextModel
import com.alrovik.partner1.models.Reservation
import com.alrovik.partner1.models.TransactionSummary
import com.alrovik.partner1.storageutils.MyPreferences

import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Each print method builds a whole job from its arguments and the app's preferences, so the only
 * state carried between calls is the two fields below.
 */
class CS20PrintHelper {
    /**
     * Every printer call in this class goes through this one helper, which comes from
     * PosApiHelper.getInstance() when the instance is created.
     */
    var apiHelper: PosApiHelper = PosApiHelper.getInstance()
    /**
     * Locale.US gives a dot as the decimal separator, and the cast to DecimalFormat is what lets
     * printOrder call applyPattern. Only printOrder uses this field, and only for item prices.
     */
    var formatter: DecimalFormat = NumberFormat.getNumberInstance(Locale.US) as DecimalFormat

    init {
        // PrintInit runs in a coroutine on Dispatchers.IO started from a new MainScope, so the
        // constructor returns without waiting for it to finish.
        MainScope().launch(Dispatchers.IO) {
            apiHelper.PrintInit()
        }
    }

    /**
     * Prints a card payment receipt from ready-made strings. A null or empty argument skips its
     * block, except grand_total, whose line always prints. The paper order is: logo, header,
     * header1, address, rePrintTitle, title, a dashed rule, base and tip amounts, grand total,
     * main_content, the retain-receipt lines, final_date, a rule, the two footers, then blank
     * lines and the feed. There is no try here, so an exception from a printer call reaches the
     * caller before PrintStart.
     */
    fun printCardReaderReceipt(
        alrovikLogo: Bitmap? = null,
        rePrintTitle: String? = null,
        title: String? = null,
        header: String? = null,
        header1: String? = null,
        address: String? = null,
        actual_amount: String? = null,
        tip_amount: String? = null,
        grand_total: String? = null,
        main_content: String? = null,
        please: String? = null,
        final_date: String? = null,
        footer: String? = null,
        footer1: String? = null
    ) {

        // After the bitmap, the font is set and a line break printed, so the first text line
        // begins below the logo.
        if (alrovikLogo != null) {
            apiHelper.PrintSetAlign(1)
            apiHelper.PrintBmp(alrovikLogo)
            apiHelper.PrintSetFont(24, 24, 0x00)
            apiHelper.PrintStr("\n")
        }

        if (!Validators.isNullOrEmpty(header)) {
            apiHelper.PrintSetAlign(1)
            apiHelper.PrintSetBold(1)
            apiHelper.PrintSetFont(24, 24, 0x00)
            apiHelper.PrintStr(header)
        }

        // header1 and address set only the font. They keep whatever alignment and bold the header
        // block set, or the earlier settings when header is empty.
        if (!Validators.isNullOrEmpty(header1)) {
            apiHelper.PrintSetFont(24, 24, 0x00)
            apiHelper.PrintStr(header1)
        }

        if (!Validators.isNullOrEmpty(address)) {
            apiHelper.PrintSetFont(24, 24, 0x00)
            apiHelper.PrintStr(address)
        }
        // Both titles are bold and use font flag 0x33, the same flag as the grand total, where
        // body text uses 0x00.
        if (!Validators.isNullOrEmpty(rePrintTitle)) {
            apiHelper.PrintSetAlign(1)
            apiHelper.PrintSetBold(1)
            apiHelper.PrintSetFont(24, 24, 0x33)
            apiHelper.PrintStr(rePrintTitle)
        }
        if (!Validators.isNullOrEmpty(title)) {
            apiHelper.PrintSetAlign(1)
            apiHelper.PrintSetBold(1)
            apiHelper.PrintSetFont(24, 24, 0x33)
            apiHelper.PrintStr(title)
        }
        // Bold and font are reset here so the rule and amount lines do not take the title style.
        // Alignment stays as the title blocks left it.
        apiHelper.PrintSetBold(0)
        apiHelper.PrintSetFont(24, 24, 0x00)
        apiHelper.PrintStr("--------------------------------")
        // The base and tip amounts print only when a tip is given. Without a tip the receipt goes
        // straight to the grand total. Each amount has every £ removed and " GBP" added, so
        // "£10.00" prints as "10.00 GBP".
        if (!Validators.isNullOrEmpty(tip_amount)) {
            var actual_amount = actual_amount
            if (!Validators.isNullOrEmpty(actual_amount)) {
                actual_amount = actual_amount!!.replace("£", "")
                actual_amount = "$actual_amount GBP"
            }
            apiHelper.PrintStr(actual_amount)
            val tip_amount = tip_amount!!.replace("£", "") + " GBP"
            apiHelper.PrintStr(tip_amount)
        }
        // The grand total line always prints. A null grand_total stays null through the safe call,
        // and the template turns it into "null GBP".
        val grandTotalAmount = grand_total?.replace("£", "")
        val grand_total = "$grandTotalAmount GBP"
        apiHelper.PrintSetAlign(1)
        apiHelper.PrintSetBold(1)
        apiHelper.PrintSetFont(24, 24, 0x33)
        apiHelper.PrintStr(grand_total)
        // Alignment and bold return to 0 and the font to 0x00 before the free-form main_content.
        apiHelper.PrintSetAlign(0)
        apiHelper.PrintSetBold(0)
        apiHelper.PrintSetFont(24, 24, 0x00)
        if (!Validators.isNullOrEmpty(main_content)) {
            apiHelper.PrintStr(main_content)
        }
        apiHelper.PrintSetBold(0)
        apiHelper.PrintSetAlign(1)
        apiHelper.PrintStr("\n\n")
        // Only whether please is non-empty matters. Its own text is never printed; the two fixed
        // lines are printed in its place.
        if (!Validators.isNullOrEmpty(please)) {
            apiHelper.PrintStr("Please Retain Receipt")
            apiHelper.PrintStr("For Your Record")
        }

        if (!Validators.isNullOrEmpty(final_date)) {
            apiHelper.PrintStr(final_date)
        }

        apiHelper.PrintStr("--------------------------------")
        if (!Validators.isNullOrEmpty(footer)) {
            apiHelper.PrintStr(footer)
        }

        if (!Validators.isNullOrEmpty(footer1)) {
            apiHelper.PrintStr(footer1)
        }

        // The trailing line breaks and PrintFeedPaper(3) come after all content and just before
        // PrintStart. Every public print method in this class ends with this PrintFeedPaper and
        // PrintStart pair.
        apiHelper.PrintStr("\n")
        apiHelper.PrintStr("\n")
        apiHelper.PrintStr("\n")
        apiHelper.PrintStr("\n\n\n\n\n")
        apiHelper.PrintFeedPaper(3)
        apiHelper.PrintStart()

    }

    /**
     * Prints a payment receipt laid out like printCardReaderReceipt, but with one amount line and
     * no reprint title or tip lines. Here date_final comes before the retain-receipt lines instead
     * of after them.
     */
    fun printMotoReceipt(
        bm: Bitmap?,
        title: String? = null,
        header: String? = null,
        header1: String? = null,
        address: String? = null,
        amount: String? = null,
        main_content: String? = null,
        date_final: String? = null,
        please: String? = null,
        footer: String? = null,
        footer1: String? = null
    ) {
        // The whole body sits in one try. If any printer call throws, the stack trace is printed
        // and the rest of the job, PrintStart included, is skipped.
        try {
            if (bm != null) {
                apiHelper.PrintSetAlign(1)
                apiHelper.PrintBmp(bm)
                apiHelper.PrintSetFont(24, 24, 0x00)
                apiHelper.PrintStr("\n")
            }

            if (!Validators.isNullOrEmpty(header)) {
                apiHelper.PrintSetAlign(1)
                apiHelper.PrintSetBold(1)
                apiHelper.PrintSetFont(24, 24, 0x00)
                apiHelper.PrintStr(header)
            }

            if (!Validators.isNullOrEmpty(header1)) {
                apiHelper.PrintSetFont(24, 24, 0x00)
                apiHelper.PrintStr(header1)
            }

            if (!Validators.isNullOrEmpty(address)) {
                apiHelper.PrintSetFont(24, 24, 0x00)
                apiHelper.PrintStr(address)
            }
            if (!Validators.isNullOrEmpty(title)) {
                apiHelper.PrintSetAlign(1)
                apiHelper.PrintSetBold(1)
                apiHelper.PrintSetFont(24, 24, 0x33)
                apiHelper.PrintStr(title)
            }
            apiHelper.PrintSetBold(0)
            apiHelper.PrintSetFont(24, 24, 0x00)
            apiHelper.PrintStr("--------------------------------")
            // The amount has every £ and every line break removed before " GBP" is added, so
            // "£25.00\n" prints as "25.00 GBP". A null amount stays null through both steps and
            // prints as "null GBP".
            var amount = amount
            amount = if (amount != null)
                amount.replace("£", "")
            else
                null
            amount = if (amount != null)
                amount.replace("\n", "")
            else
                null
            amount = "$amount GBP"
            apiHelper.PrintSetAlign(1)
            apiHelper.PrintSetBold(1)
            apiHelper.PrintSetFont(24, 24, 0x33)
            apiHelper.PrintStr(amount)
            apiHelper.PrintSetAlign(0)
            apiHelper.PrintSetBold(0)
            apiHelper.PrintSetFont(24, 24, 0x00)
            if (!Validators.isNullOrEmpty(main_content)) {
                apiHelper.PrintStr(main_content)
            }
            apiHelper.PrintSetBold(0)
            apiHelper.PrintSetAlign(1)
            apiHelper.PrintStr("\n\n")
            if (!Validators.isNullOrEmpty(date_final)) {
                apiHelper.PrintStr(date_final)
            }
            if (!Validators.isNullOrEmpty(please)) {
                apiHelper.PrintStr("Please Retain Receipt")
                apiHelper.PrintStr("For Your Record")
            }
            apiHelper.PrintStr("--------------------------------")
            if (!Validators.isNullOrEmpty(footer)) {
                apiHelper.PrintStr(footer)
            }

            if (!Validators.isNullOrEmpty(footer1)) {
                apiHelper.PrintStr(footer1)
            }
            apiHelper.PrintStr("\n")
            apiHelper.PrintStr("\n")
            apiHelper.PrintStr("\n\n\n\n\n")
            apiHelper.PrintFeedPaper(3)
            apiHelper.PrintStart()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Prints an order ticket from an OrderDetail. kitchenCopy makes these changes: names use
     * short_name when there is one, item prices are dropped, item lines wrap at 16 columns, the
     * grand total moves to the 32-column layout, and font flags change for items, customer and
     * address. orderAlroVikLogo chooses businessLogo over alrovikLogo. Restaurant details come
     * from the logged-in restaurant in MyApp's preferences. All printing is inside one try whose
     * catch only prints the exception, so a failure part way through leaves the job without
     * PrintStart.
     */
    fun printOrder(
        alrovikLogo: Bitmap?,
        businessLogo: Bitmap?,
        orderDetail: OrderDetail,
        kitchenCopy: Boolean,
        orderAlroVikLogo: Boolean,
    ) {
        val loggedInRestaurant = MyApp.getInstance().myPreferences.loggedInRestaurant
        // The order type is found by comparing order_type without regard to case: empty gives 0,
        // "delivery" gives 1, "pickup" gives 2, and anything else gives -1. This number controls
        // later sections: the time line appears only above 0, the address only at 1, and the
        // confirmed-for block at 0 or above. It is also passed to CommonFunctions.getOrderType for
        // the heading.
        var orderType = -1
        orderType = if (Validators.isNullOrEmpty(orderDetail.order_type)) {
            0
        } else if (orderDetail.order_type.equals("delivery", ignoreCase = true)) {
            1
        } else if (orderDetail.order_type.equals("pickup", ignoreCase = true)) {
            2
        } else {
            -1
        }

        // The pattern 00.00 gives at least two integer digits and exactly two decimals, so a
        // total_price of 3.5 prints as "03.50" and 123.456 as "123.46". This changes the formatter
        // field shared by the instance on every call.
        formatter.applyPattern("00.00");

        try {

            // When orderAlroVikLogo is false, alrovikLogo prints; when it is true, businessLogo
            // prints. If the chosen bitmap is null, no logo prints, even when the other bitmap is
            // given.
            if (!orderAlroVikLogo) {
                if (alrovikLogo != null) {
                    apiHelper.PrintSetAlign(1)
                    apiHelper.PrintBmp(alrovikLogo)
                    apiHelper.PrintSetFont(24, 24, 0x00)
                    apiHelper.PrintStr("\n")
                }
            } else {
                if (businessLogo != null) {
                    apiHelper.PrintSetAlign(1)
                    apiHelper.PrintBmp(businessLogo)
                    apiHelper.PrintSetFont(24, 24, 0x00)
                    apiHelper.PrintStr("\n")
                }
            }

            // Today's date and the delivery date are both turned into dd-MM-yyyy text and compared
            // as strings without regard to case. Any difference between the two strings prints the
            // not-for-today warning.
            val todayDate = CommonFunctions.getCurrentTimeFormatted("dd-MM-yyyy")
            val orderDateString = CommonFunctions.formatUnknownDateTime(
                orderDetail.delivery_date,
                MyApp.DEL_TIMEFORMAT,
                "dd-MM-yyyy"
            )

            apiHelper.PrintSetAlign(1)
            apiHelper.PrintSetBold(1)
            apiHelper.PrintSetFont(24, 24, 0x11)
            if (!todayDate.equals(orderDateString, ignoreCase = true)) {
                apiHelper.PrintStr("This order is not for today")
            }

            apiHelper.PrintSetAlign(1)
            apiHelper.PrintSetBold(0)
            apiHelper.PrintSetFont(24, 24, 0x00)
            apiHelper.PrintStr("acme.example sent you order")

            apiHelper.PrintSetAlign(1)
            apiHelper.PrintSetBold(1)
            apiHelper.PrintSetFont(24, 24, 0x33)
            apiHelper.PrintStr(CommonFunctions.getOrderType(orderType))

            apiHelper.PrintSetAlign(1)
            apiHelper.PrintSetBold(0)
            apiHelper.PrintSetFont(24, 24, 0x00)
            apiHelper.PrintStr("--------------------------------")

            /*---------Print Order Number and timings--------------------------*/

            apiHelper.PrintSetAlign(1)
            apiHelper.PrintSetBold(1)
            apiHelper.PrintSetFont(24, 24, 0x00)
            // trimIndent removes the raw string's leading line break, its six-space margin and the
            // blank last line. This leaves "ORDER NO:" and the number, with the trailing space
            // kept.
            apiHelper.PrintStr(
                """
     ORDER NO:${orderDetail.order_number} 
     """.trimIndent()
            )

            // Only delivery and pickup orders (types 1 and 2) get the time line and the rule after
            // it. An assoonas of "now" prints ASAP. Any other value prints the converted
            // delivery_time and the reformatted delivery_date on one line, with trimIndent
            // removing the margin.
            if (orderType > 0) {
                if (orderDetail.assoonas.equals("now", ignoreCase = true)) {
                    apiHelper.PrintSetBold(0)
                    apiHelper.PrintStr(
                        """
     ASAP
     """.trimIndent()
                    )
                } else {
                    apiHelper.PrintSetBold(0)
                    apiHelper.PrintStr(
                        """
            ${
                            CommonFunctions.convertTimeFormat(
                                orderDetail.delivery_time
                            )
                        } ${
                            CommonFunctions.formatUnknownDateTime(
                                orderDetail.delivery_date, MyApp.DEL_TIMEFORMAT, "dd-MM-yyyy"
                            )
                        }
                        """.trimIndent()
                    )
                }
                apiHelper.PrintSetAlign(1)
                apiHelper.PrintSetBold(0)
                apiHelper.PrintSetFont(24, 24, 0x00)
                apiHelper.PrintStr("--------------------------------")
            }

            /*-----------the items with quantity  and addons and price comes from here---------*/

            for (product in orderDetail.cart_view) {

                // The kitchen copy uses short_name and falls back to menu_name when short_name is
                // null or empty. The customer copy always uses menu_name.
                var menuItem: String? = ""
                menuItem = if (kitchenCopy) {
                    if (!Validators.isNullOrEmpty(product.short_name)) {
                        product.short_name
                    } else
                        product.menu_name
                } else
                    product.menu_name

                val quantity = product.quantity.toString()
                // The kitchen copy passes an empty price, so getMultipleLineText gives the whole
                // row width to the name.
                val price = if (!kitchenCopy) formatter.format(product.total_price.toDouble()) else ""
                // Quantities of 9 or less get an "x" after the number, and larger ones only a
                // space. For example, 2 and "Chips" give "2x Chips", while 12 gives "12 Chips".
                val finalPrintQuantity = if (product.quantity > 9) {
                    "$quantity $menuItem"
                } else {
                    "${quantity}x $menuItem"
                }
                // Size 0 lays the item out on 32 columns with the price at the right end, and size
                // 16 lays it out on 16 columns. isQuantity indents the wrapped rows under the
                // quantity.
                val printItem = getMultipleLineText(
                    finalPrintQuantity,
                    if (!kitchenCopy) 0 else 16,
                    price,
                    isQuantity = true
                )

                // The customer copy prints items not bold with flag 0x00. The kitchen copy prints
                // them bold with flag 0x33.
                if (!kitchenCopy) {
                    apiHelper.PrintSetAlign(0)
                    apiHelper.PrintSetBold(0)
                    apiHelper.PrintSetFont(24, 24, 0x00)
                    apiHelper.PrintStr(printItem)
                } else {
                    apiHelper.PrintSetAlign(0)
                    apiHelper.PrintSetBold(1)
                    apiHelper.PrintSetFont(24, 24, 0x33)
                    apiHelper.PrintStr(printItem)
                }

                // addon print starts from here

                if (Validators.isNullOrEmpty(product.subaddons_name)) {
                    // A product with no subaddons_name skips the addon block and the loop moves on
                    // to the next product.
                    continue
                }
                try {
                    // Addons are separated by commas. Trailing empty pieces are dropped, but an
                    // empty piece in the middle stays and prints as a line of indent and spaces.
                    val addons = product.subaddons_name.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                    for (addon in addons) {
                        if (!kitchenCopy) {
                            // The customer copy pads addon text to 35 columns and the kitchen copy
                            // to 20. Both print bold with flag 0x00, and every addon line starts
                            // with three spaces.
                            val subdomainPrintText = getSubaddonWithPad(addon, 35)
                            apiHelper.PrintSetAlign(0)
                            apiHelper.PrintSetBold(1)
                            apiHelper.PrintSetFont(24, 24, 0x00)
                            apiHelper.PrintStr(subdomainPrintText)
                        } else {
                            val subdomainPrintText = getSubaddonWithPad(addon, 20)
                            apiHelper.PrintSetAlign(0)
                            apiHelper.PrintSetBold(1)
                            apiHelper.PrintSetFont(24, 24, 0x00)
                            apiHelper.PrintStr(subdomainPrintText)
                        }
                    }

                } catch (e: Exception) {
                    // An exception from this product's addons is caught here and logged under the
                    // Addon_Error tag with its message.
                    Log.e("Addon_Error", e.message!!)
                }
            }

            /*-----------the subtotal and grand total comes from here -----------*/

            apiHelper.PrintSetAlign(1)
            apiHelper.PrintSetBold(0)
            apiHelper.PrintSetFont(24, 24, 0x00)
            apiHelper.PrintStr("--------------------------------")

            // Each total line goes through calculateNumberOfLines with width 0 and an empty qty.
            // This puts the label at the left and the value at the right end of a 32-column line.
            apiHelper.PrintSetAlign(0)
            apiHelper.PrintSetBold(0)
            apiHelper.PrintSetFont(24, 24, 0x00)
            apiHelper.PrintStr(
                calculateNumberOfLines(
                    "SubTotal:",
                    MyApp.df.format(orderDetail.order_sub_total),
                    0,
                    ""
                )
            )

            // Each optional line appears only when its amount is above zero. The service charge
            // line also requires the restaurant's service_charge_status to be something other than
            // "no", compared without regard to case.
            if (orderDetail.delivery_charge > .0f) {
                apiHelper.PrintStr(
                    calculateNumberOfLines(
                        "Delivery Charge:",
                        MyApp.df.format(orderDetail.delivery_charge),
                        0, ""
                    )
                )
            }
            if (orderDetail.offer_amount > .0f) {
                apiHelper.PrintStr(
                    calculateNumberOfLines(
                        "Offer:",
                        MyApp.df.format(orderDetail.offer_amount),
                        0,
                        ""
                    )
                )
            }

            if (orderDetail.service_charge > .0f && !"no".equals(
                    loggedInRestaurant.service_charge_status, ignoreCase = true
                )
            ) {
                apiHelper.PrintStr(
                    calculateNumberOfLines(
                        "Service Charge:",
                        MyApp.df.format(orderDetail.service_charge),
                        0,
                        ""
                    )
                )
            }

            if (orderDetail.driver_tip > .0f) {
                apiHelper.PrintStr(
                    calculateNumberOfLines(
                        "Driver Tip:",
                        MyApp.df.format(orderDetail.driver_tip),
                        0, ""
                    )
                )
            }

            if (orderDetail.reward_offer > .0f) {
                apiHelper.PrintStr(
                    calculateNumberOfLines(
                        "Loyalty Point Discount:",
                        MyApp.df.format(orderDetail.reward_offer),
                        0,
                        ""
                    )
                )
            }

            // Each surcharge with a positive amount prints under its own surcharge_name. A null or
            // empty list prints nothing.
            if (orderDetail.surcharges != null && orderDetail.surcharges.isNotEmpty()) {
                for (surChargesModel in orderDetail.surcharges) {
                    if (surChargesModel.surcharge_amount > .0f) {
                        apiHelper.PrintStr(
                            calculateNumberOfLines(
                                surChargesModel.surcharge_name,
                                MyApp.df.format(surChargesModel.surcharge_amount),
                                0,
                                ""
                            )
                        )
                    }
                }
            }

            // The grand total is always bold. The customer copy prints it with flag 0x33 on the
            // 16-column layout; the kitchen copy uses flag 0x00 on 32 columns.
            apiHelper.PrintSetAlign(0)
            apiHelper.PrintSetBold(1)
            if (kitchenCopy) apiHelper.PrintSetFont(24, 24, 0x00) else apiHelper.PrintSetFont(
                24,
                24,
                0x33
            )

            apiHelper.PrintStr(
                calculateNumberOfLines(
                    "Grand Total:",
                    MyApp.df.format(orderDetail.order_grand_total),
                    if (kitchenCopy) 0 else 16,
                    ""
                )
            )

            apiHelper.PrintSetAlign(0)
            apiHelper.PrintSetBold(0)
            apiHelper.PrintSetFont(24, 24, 0x00)
            apiHelper.PrintStr("--------------------------------")

            /*-----------the order comment comes from here -----------*/

            if (!Validators.isNullOrEmpty(orderDetail.order_description)) {
                apiHelper.PrintSetAlign(0)
                apiHelper.PrintSetBold(0)
                apiHelper.PrintSetFont(24, 24, 0x00)
                // trimIndent uses the smallest indent among all non-blank lines, including the
                // lines inside order_description. So if a multi-line comment has later lines
                // starting at the margin, the six spaces before "Comments:" are kept.
                apiHelper.PrintStr(
                    """
     Comments:${orderDetail.order_description}""".trimIndent()
                )

                apiHelper.PrintStr("--------------------------------")
            }

            /*-----------the customer name and number comes from here -----------*/

            if (!kitchenCopy) {
                // The customer name and phone use flag 0x33 on the customer copy and 0x00 on the
                // kitchen copy. The phone line is left out when the phone is empty, and the font
                // returns to 0x00 after both.
                apiHelper.PrintSetFont(24, 24, 0x33)
            } else apiHelper.PrintSetFont(24, 24, 0x00)

            apiHelper.PrintStr(
                """
 Cust Name:${orderDetail.customer_name}""".trimIndent()
            )

            if (!Validators.isNullOrEmpty(orderDetail.customer_phone)) {
                apiHelper.PrintStr(
                    """
 Cust No:${orderDetail.customer_phone}""".trimIndent()
                )
            }

            apiHelper.PrintSetFont(24, 24, 0x00)

            apiHelper.PrintStr("--------------------------------")

            /*-----------the customer address comes from here -----------*/

            if (orderType == 1) {

                // Only delivery orders reach this block. trimIndent removes a shared leading
                // indent and any blank first and last lines from the address before it prints
                // after "Del. address:". The address is bold, with flag 0x33 on the customer copy.
                val address = orderDetail.address.toString().trimIndent()
                val addressParts =
                    address.split("[\\\\s,]+".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                var addressLines = ""
                for (i in addressParts) {
                    addressLines += "$i\n"
                }

                apiHelper.PrintSetBold(1)
                if (kitchenCopy) apiHelper.PrintSetFont(24, 24, 0x00) else apiHelper.PrintSetFont(
                    24, 24, 0x33
                )

                apiHelper.PrintStr("Del. address:$address\n")

                apiHelper.PrintSetAlign(1)
                apiHelper.PrintSetBold(0)
                apiHelper.PrintSetFont(24, 24, 0x00)
                apiHelper.PrintStr("--------------------------------")
            }

            /*-----------the accepted and time comes from here -----------*/

            if (orderType >= 0 && orderDetail.status.equals(
                    "accepted",
                    ignoreCase = true
                ) && !Validators.isNullOrEmpty(orderDetail.preparation)
            ) {
                // This block is reached only when the order type is 0 or more, the status is
                // "accepted" in any case, and preparation is not empty. Type -1 means order_type
                // was not empty but was neither delivery nor pickup.
                apiHelper.PrintSetBold(0)
                apiHelper.PrintSetFont(24, 24, 0x00)
                apiHelper.PrintStr("Confirmed for:")
                apiHelper.PrintSetBold(1)
                apiHelper.PrintStr(
                    """
     ${orderDetail.preparation}""".trimIndent()
                )

                apiHelper.PrintSetAlign(1)
                apiHelper.PrintSetBold(0)
                apiHelper.PrintSetFont(24, 24, 0x00)
                apiHelper.PrintStr("--------------------------------")
            }

            apiHelper.PrintSetAlign(0)
            apiHelper.PrintSetBold(1)
            apiHelper.PrintSetFont(24, 24, 0x00)
            // A payment_status of "np", in any case, prints "Order Unpaid". Every other value,
            // null included, prints "Order Paid".
            apiHelper.PrintStr(
                """
     Order ${
                    if (orderDetail.payment_status.equals(
                            "np",
                            ignoreCase = true
                        )
                    ) "Unpaid" else "Paid"
                }""".trimIndent()
            )

            // The payment method maps as follows, without regard to case: stripe to ONLINE, cod to
            // COD, wallet or credit to WALLET, and paypal to PAYPAL. Any other method leaves the
            // name empty, so the line reads "Payment Type:" with nothing after it.
            var paymentName = ""
            if (orderDetail.payment_method.equals("stripe", ignoreCase = true)) {
                paymentName = "ONLINE"
            }
            if (orderDetail.payment_method.equals("cod", ignoreCase = true)) {
                paymentName = "COD"
            }
            if (orderDetail.payment_method.equals("wallet", ignoreCase = true) || orderDetail.payment_method.equals(
                    "credit", ignoreCase = true
                )
            ) {
                paymentName = "WALLET"
            }
            if (orderDetail.payment_method.equals("paypal", ignoreCase = true)) {
                paymentName = "PAYPAL"
            }
            apiHelper.PrintSetAlign(0)
            apiHelper.PrintSetBold(0)
            apiHelper.PrintSetFont(24, 24, 0x00)
            apiHelper.PrintStr("Payment Type:  $paymentName\n")

            apiHelper.PrintSetAlign(1)
            apiHelper.PrintSetBold(0)
            apiHelper.PrintSetFont(24, 24, 0x00)
            apiHelper.PrintStr("--------------------------------")

            apiHelper.PrintSetAlign(0)
            apiHelper.PrintSetBold(1)
            apiHelper.PrintSetFont(24, 24, 0x00)
            apiHelper.PrintStr("Receipt Time:\n")

            /*-----------the receipt time and status comes from here -----------*/

            apiHelper.PrintSetBold(0)
            // The receipt time is the current time at printing, read through CommonFunctions, not
            // a time stored in the order.
            apiHelper.PrintStr(
                """
     ${CommonFunctions.getCurrentTimeFormatted("dd/MM/yyyy hh:mm a")}""".trimIndent()
            )

            apiHelper.PrintStr(
                """
     Order status: ${orderDetail.status}""".trimIndent()
            )
            // The failure reason prints only when the status is "failed" in any case.
            if (orderDetail.status.equals("failed", ignoreCase = true)) {
                apiHelper.PrintStr(
                    """
     Reason: ${orderDetail.failed_reason}""".trimIndent()
                )
            }

            apiHelper.PrintSetBold(1)
            // The restaurant name and contact address are read from preferences again here, not
            // from loggedInRestaurant above, and are joined with a comma before trimIndent.
            apiHelper.PrintStr(
                (MyApp.getInstance().myPreferences.loggedInRestaurant.restaurant_name + ", " + MyApp.getInstance().myPreferences.loggedInRestaurant.contact_address).trimIndent()
            )
            apiHelper.PrintSetBold(0)
            apiHelper.PrintSetFont(24, 24, 0x00)
            apiHelper.PrintStr("Thanks!")
            apiHelper.PrintStr("\n")
            apiHelper.PrintStr("\n")
            apiHelper.PrintStr("\n\n\n\n\n")
            // Order tickets feed 5 where the two payment receipts feed 3.
            apiHelper.PrintFeedPaper(5)
            apiHelper.PrintStart()
        } catch (e: java.lang.Exception) {
            println(e)
        }
    }

    /**
     * Prints a transaction summary. It has an optional logo and two header lines, two fixed title
     * lines, and the date range when present. Then come five total rows laid out by
     * preparePaymentTitle, followed by the optional footers. There is no try, so an exception from
     * a printer call reaches the caller before PrintStart.
     */
    fun printMerchantPaymentReport(
        transactionSummary: TransactionSummary,
        bm: Bitmap?, header_a: String?, header_b: String?,
        footer_a: String?, footer_b: String?
    ) {
        if (bm != null) {
            apiHelper.PrintSetAlign(1)
            apiHelper.PrintBmp(bm)
            apiHelper.PrintSetFont(24, 24, 0x00)
            apiHelper.PrintStr("\n")
        }

        apiHelper.PrintSetAlign(1)
        apiHelper.PrintSetBold(0)
        apiHelper.PrintSetFont(24, 24, 0x00)
        if (!Validators.isNullOrEmpty(header_a)) apiHelper.PrintStr(
            header_a?.trimIndent()
        )
        if (!Validators.isNullOrEmpty(header_b)) apiHelper.PrintStr(
            header_b?.trimIndent()
        )
        apiHelper.PrintSetBold(0)
        apiHelper.PrintSetFont(24, 24, 0x00)
        apiHelper.PrintStr("--------------------------------")

        apiHelper.PrintSetAlign(1)
        apiHelper.PrintSetBold(1)
        apiHelper.PrintSetFont(24, 24, 0x00)
        apiHelper.PrintStr("Acme Merchant")
        apiHelper.PrintStr("Transaction Report")


        if (!Validators.isNullOrEmpty(transactionSummary.date_range)) {
            apiHelper.PrintSetAlign(0)
            apiHelper.PrintSetBold(0)
            apiHelper.PrintSetFont(24, 24, 0x00)
            apiHelper.PrintStr("\n\n")

            apiHelper.PrintSetBold(1)
            apiHelper.PrintSetAlign(1)
            apiHelper.PrintStr(transactionSummary.date_range)
        }
        apiHelper.PrintSetAlign(1)
        apiHelper.PrintSetBold(1)
        apiHelper.PrintSetFont(24, 24, 0x00)
        apiHelper.PrintStr("\n\n")
        apiHelper.PrintStr("Total\n\n")
        apiHelper.PrintSetBold(0)
        apiHelper.PrintSetAlign(0)

        // Each value is passed with a leading ":", so preparePaymentTitle puts the padding between
        // the title and ":value". Amounts go through MyApp.df and get " GBP"; counts are used as
        // they are.
        apiHelper.PrintStr(
            preparePaymentTitle(
                ":" + transactionSummary.totalTransaction,
                "Transaction"
            )
        )
        apiHelper.PrintStr(
            preparePaymentTitle(
                ":" + MyApp.df.format(transactionSummary.totalRefundAmount) + " GBP",
                "Refund Amount"
            )
        )
        apiHelper.PrintStr(
            preparePaymentTitle(
                ":" + transactionSummary.totalRefundTransactions,
                "Refund Transactions"
            )
        )
        apiHelper.PrintStr(
            preparePaymentTitle(
                ":" + MyApp.df.format(transactionSummary.totalSuccessfulAmount) + " GBP",
                "Successful Amount"
            )
        )
        apiHelper.PrintStr(
            preparePaymentTitle(
                ":" + transactionSummary.totalSuccessfulTransactions,
                "Successful Transactions"
            )
        )

        apiHelper.PrintSetBold(0)
        apiHelper.PrintSetFont(24, 24, 0x00)
        apiHelper.PrintStr("--------------------------------")

        apiHelper.PrintSetAlign(1)
        apiHelper.PrintSetBold(0)
        apiHelper.PrintSetFont(24, 24, 0x00)
        if (!Validators.isNullOrEmpty(footer_a)) apiHelper.PrintStr(footer_a)
        if (!Validators.isNullOrEmpty(footer_b)) apiHelper.PrintStr(footer_b)
        apiHelper.PrintStr("\n\n\n\n\n\n\n")

        apiHelper.PrintFeedPaper(5)
        apiHelper.PrintStart()
    }

    /**
     * Pads a title and a value into one 32-character line with the value at the right end. For
     * example, "Transaction" (11 characters) and ":5" (2) leave 19 spaces, giving 32 characters.
     * When the two together are longer than 32, the count goes negative, the loop runs zero times,
     * and they are joined with no space. A null or empty value counts as 0 characters.
     */
    private fun preparePaymentTitle(totalTransaction: String?, totalTransactionTitle: String): String {
        val totalCharInLine = 32
        val transactionTitleCount: Int =
            if (Validators.isNullOrEmpty(totalTransaction)) 0 else totalTransaction!!.length
        val remainingCount = totalCharInLine - (totalTransactionTitle.length + transactionTitleCount)
        var spaceInTransaction = ""
        for (i in 0 until remainingCount) {
            spaceInTransaction += " "
        }
        return totalTransactionTitle + spaceInTransaction + totalTransaction
    }

    /**
     * Prints a report made of ReportTextModel rows under the two-column header from reportHeader.
     * Items of any other type in data are skipped. headerAlignment applies only to the header line
     * and falls back to 1 when null. There is no try, so an exception stops the job before
     * PrintStart.
     */
    fun printFoodHubFullReport(
        bm: Bitmap?,
        header: String?,
        headerAlignment: Int?,
        title: String?,
        date: String?,
        user: String?, data: ArrayList<Any>,
        footerA: String?, footerB: String?, myPreferences: MyPreferences?
    ) {
        val prn = ZoneRichPrinter.prn
        if (bm != null) {
            apiHelper.PrintSetAlign(1)
            apiHelper.PrintBmp(bm)
            apiHelper.PrintSetFont(24, 24, 0x00)
            apiHelper.PrintStr("\n")
        }
        if (!Validators.isNullOrEmpty(header)) {
            apiHelper.PrintSetAlign(headerAlignment ?: 1)
            apiHelper.PrintSetBold(0)
            apiHelper.PrintSetFont(24, 24, 0x00)
            apiHelper.PrintStr(header)
        }
        apiHelper.PrintSetAlign(1)
        apiHelper.PrintSetBold(1)
        apiHelper.PrintSetFont(24, 24, 0x00)
        if (!Validators.isNullOrEmpty(title)) apiHelper.PrintStr(title)

        apiHelper.PrintSetAlign(1)
        apiHelper.PrintSetBold(0)
        apiHelper.PrintSetFont(24, 24, 0x00)
        apiHelper.PrintStr("--------------------------------")

        if (!Validators.isNullOrEmpty(date)) {

            apiHelper.PrintSetAlign(1)
            apiHelper.PrintSetBold(1)
            apiHelper.PrintSetFont(24, 24, 0x00)
            apiHelper.PrintStr(date)

            apiHelper.PrintSetAlign(1)
            apiHelper.PrintSetBold(0)
            apiHelper.PrintSetFont(24, 24, 0x00)
            apiHelper.PrintStr("--------------------------------")
        }

        if (!Validators.isNullOrEmpty(user)) {

            apiHelper.PrintSetAlign(0)
            apiHelper.PrintSetBold(1)
            apiHelper.PrintSetFont(24, 24, 0x00)
            apiHelper.PrintStr("User name: $user\n")

            apiHelper.PrintSetAlign(1)
            apiHelper.PrintSetBold(0)
            apiHelper.PrintSetFont(24, 24, 0x00)
            apiHelper.PrintStr("--------------------------------")
        }

        apiHelper.PrintSetAlign(1)
        apiHelper.PrintSetBold(1)
        apiHelper.PrintSetFont(24, 24, 0x00)
        // In reportHeader, "Orders" begins at column 18 and "Price" at column 25. These are the
        // columns where reportDetail places the orders and price values when a title has 18
        // characters or fewer.
        apiHelper.PrintStr(reportHeader(0))

        apiHelper.PrintSetAlign(1)
        apiHelper.PrintSetBold(0)
        apiHelper.PrintSetFont(24, 24, 0x00)
        apiHelper.PrintStr("--------------------------------")

        for (objct in data) {
            if (objct is ReportTextModel) {

                val textModel: ReportTextModel = objct
                val printText: String

                // If a row has a value, it goes in the price column when it contains the app's
                // currency symbol and in the orders column otherwise. A row without a value uses
                // orderCount and totalPrice. A row with none of these prints as an empty string.
                // Header rows print only their title.
                if (!textModel.isHeader) {
                    if (!Validators.isNullOrEmpty(textModel.value)) {
                        printText = if (textModel.value.contains(MyApp.getInstance().currencySymbol)) {
                            reportDetail(0, "", textModel.value, textModel.title)
                        } else {
                            reportDetail(0, textModel.value, "", textModel.title)
                        }
                    } else if (!Validators.isNullOrEmpty(textModel.totalPrice) || !Validators.isNullOrEmpty(
                            textModel.orderCount
                        )
                    ) {
                        printText = reportDetail(
                            0, textModel.orderCount, textModel.totalPrice, textModel.title
                        )
                    } else printText = ""

                } else printText = textModel.title

                // Header rows are framed by dashed rules and print bold with alignment 1. Detail
                // rows print not bold with alignment 0.
                if (textModel.isHeader) {

                    apiHelper.PrintSetAlign(1)
                    apiHelper.PrintSetBold(0)
                    apiHelper.PrintSetFont(24, 24, 0x00)
                    apiHelper.PrintStr("--------------------------------")

                    apiHelper.PrintSetAlign(1)
                    apiHelper.PrintSetBold(1)
                    apiHelper.PrintSetFont(24, 24, 0x00)
                    apiHelper.PrintStr(printText)

                    apiHelper.PrintSetAlign(1)
                    apiHelper.PrintSetBold(0)
                    apiHelper.PrintSetFont(24, 24, 0x00)
                    apiHelper.PrintStr("--------------------------------")

                } else {
                    apiHelper.PrintSetAlign(0)
                    apiHelper.PrintSetBold(0)
                    apiHelper.PrintSetFont(24, 24, 0x00)
                    apiHelper.PrintStr(printText)
                }

            }
        }

        apiHelper.PrintSetAlign(1)
        apiHelper.PrintSetBold(0)
        apiHelper.PrintSetFont(24, 24, 0x00)
        apiHelper.PrintStr("--------------------------------")
        if (!Validators.isNullOrEmpty(footerA)) apiHelper.PrintStr(footerA)
        if (!Validators.isNullOrEmpty(footerB)) apiHelper.PrintStr(footerB)
        apiHelper.PrintStr("\n\n\n\n\n\n\n")

        apiHelper.PrintFeedPaper(5)
        apiHelper.PrintStart()

    }

    /**
     * Prints a reservation slip with the logged-in restaurant's name, phone and email, the booking
     * date/time and id, and one labelled line per reservation field. Labels are padded so their
     * colons line up. Fields are joined with +, so a null field prints as "null". A thrown
     * exception prints its stack trace and skips PrintStart.
     */
    fun printReservation(reservation: Reservation, alrovikLogo: Bitmap?) {

        val loggedInRestaurant = MyApp.getInstance().myPreferences.loggedInRestaurant
        try {

            if (alrovikLogo != null) {
                apiHelper.PrintSetAlign(1)
                apiHelper.PrintBmp(alrovikLogo)
                apiHelper.PrintSetFont(24, 24, 0x00)
                apiHelper.PrintStr("\n")
            }

            /*------------ Restaurant Details -----------------*/

            apiHelper.PrintSetAlign(0)
            apiHelper.PrintSetBold(1)
            apiHelper.PrintSetFont(24, 24, 0x00)
            apiHelper.PrintStr(loggedInRestaurant.restaurant_name + "\n")
            apiHelper.PrintStr("Tel   : " + loggedInRestaurant.restaurant_phone + "\n")
            apiHelper.PrintStr("Email : " + loggedInRestaurant.contact_email + "\n")

            apiHelper.PrintSetAlign(1)
            apiHelper.PrintSetBold(0)
            apiHelper.PrintSetFont(24, 24, 0x00)
            apiHelper.PrintStr("--------------------------------")

            apiHelper.PrintSetAlign(1)
            apiHelper.PrintSetBold(1)
            apiHelper.PrintSetFont(24, 24, 0x00)
            apiHelper.PrintStr(reservation.booking_date + "/" + reservation.booking_time + "\n")
            apiHelper.PrintStr(reservation.booking_id + "\n")

            apiHelper.PrintSetAlign(1)
            apiHelper.PrintSetBold(0)
            apiHelper.PrintSetFont(24, 24, 0x00)
            apiHelper.PrintStr("--------------------------------")

            apiHelper.PrintSetAlign(0)
            apiHelper.PrintSetBold(0)
            apiHelper.PrintSetFont(24, 24, 0x00)
            apiHelper.PrintStr("Customer name     : " + reservation.customer_name + "\n")
            apiHelper.PrintStr("Guest Count       : " + reservation.guest_count + "\n")
            apiHelper.PrintStr("Booking Email     : " + reservation.booking_email + "\n")
            apiHelper.PrintStr("Booking Phone     : " + reservation.booking_phone + "\n")
            apiHelper.PrintStr("Booking Status    : " + reservation.status + "\n")
            // The reason line appears only when the status is "cancel" in any case and
            // cancel_reason is not empty.
            if (reservation.status.equals(
                    "cancel",
                    ignoreCase = true
                ) && !Validators.isNullOrEmpty(reservation.cancel_reason)
            ) apiHelper.PrintStr("Reason            : " + reservation.cancel_reason + "\n")
            apiHelper.PrintStr("Booking Date/Time : " + reservation.booking_date + "/" + reservation.booking_time + "\n\n")
            apiHelper.PrintStr("Instructions      :" + reservation.booking_instruction + "\n")

            apiHelper.PrintStr("\n\n\n\n\n\n\n")
            apiHelper.PrintFeedPaper(5)
            apiHelper.PrintStart()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    // Indents an addon (the part after ':' if present) and wraps it into padded lines
    private fun getSubaddonWithPad(part: String, charatersInLine: Int): String {
        var padStringToApend: String
        // When the part contains ":", only the piece after the first colon is used, and any later
        // pieces are dropped. For example, "Size:Large" at width 35 gives three spaces, "Large"
        // padded to 35, and a line break. The length is checked before trimming, so surrounding
        // spaces count toward the limit. A part ending in ":" leaves a single piece once the
        // trailing empty one is dropped, so get(1) throws and the exception reaches printOrder's
        // addon catch.
        if (part.contains(":")) {
            val str_array =
                part.split(":".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
            if (str_array.get(1).length <= charatersInLine) {
                padStringToApend =
                    "   " + padRightSpaces(str_array[1].trim { it <= ' ' }, charatersInLine) + "\n"
            } else {
                // Longer text is cut into fixed-size chunks by getParts, which can split words.
                // Each chunk is trimmed and indented by three spaces, and chunks shorter than the
                // width are padded. For example, 45 characters at width 20 give chunks of 20, 20
                // and 5, and the last is padded to 20.
                val subAddonLine = getParts(str_array.get(1), charatersInLine)
                padStringToApend = ""
                for (partSub in subAddonLine) {
                    if (partSub.length >= charatersInLine) {
                        padStringToApend += "   " + partSub.trim { it <= ' ' } + "\n"
                    } else {
                        padStringToApend += "   " + padRightSpaces(
                            partSub.trim { it <= ' ' },
                            charatersInLine
                        ) + "\n"
                    }
                }
            }
        } else {
            if (part.length <= charatersInLine) {
                padStringToApend =
                    "   " + padRightSpaces(part.trim { it <= ' ' }, charatersInLine) + "\n"
            } else {
                val subAddonLine = getParts(part, charatersInLine)
                padStringToApend = ""
                for (partSub in subAddonLine) {
                    if (partSub.length >= charatersInLine) {
                        padStringToApend += "   " + partSub.trim { it <= ' ' } + "\n"
                    } else {
                        padStringToApend += "   " + padRightSpaces(
                            partSub.trim { it <= ' ' },
                            charatersInLine
                        ) + "\n"
                    }
                }

            }
        }
        return padStringToApend
    }

    /**
     * Left-justifies str in a field of n characters by adding spaces on the right. A longer str
     * comes back whole, not cut. For example, "Large" with n of 35 gives "Large" followed by 30
     * spaces.
     */
    private fun padRightSpaces(str: String, n: Int): String {
        return String.format("%1$-" + n + "s", str)
    }

    /**
     * Cuts the string into consecutive pieces of partitionSize characters, with the last piece
     * holding the remainder: "abcdefgh" with 3 gives "abc", "def" and "gh". An empty string gives
     * an empty list. partitionSize must be positive, because step throws IllegalArgumentException
     * for zero or less.
     */
    private fun getParts(string: String, partitionSize: Int): List<String> {
        val parts: MutableList<String> = ArrayList()
        val len = string.length
        for (i in 0 until len step partitionSize) {
            parts.add(
                string.substring(
                    i, len.coerceAtMost(i + partitionSize)
                )
            )
        }
        return parts
    }

    // Lays out a label and a right-aligned value on a line of 32 (or 16 for wide font) characters
    private fun calculateNumberOfLines(
        productName: String,
        format: String,
        widthSize: Int,
        qty: String
    ): String {

        // The label is split into words and rebuilt one word at a time in secondLine, which starts
        // as qty, with each word getting a leading space. For example, "SubTotal:" with "12.50",
        // width 0 and an empty qty gives " SubTotal:" of 10 characters. Then 32 - 10 - 5 = 17
        // spaces go in before "12.50", making 32 characters.
        var secondLine = qty
        val productNameSplit = productName.split(" ".toRegex()).dropLastWhile { it.isEmpty() }
            .toTypedArray()
        var finalPrice = ""
        finalPrice += format.trim { it <= ' ' }
        // Any widthSize other than 0 means 16 columns.
        val rowSize: Int = if (widthSize == 0) 32 else 16
        var multiplyLength = 1
        var check = 0
        for (string in productNameSplit) {
            check++
            Log.e(
                "finalPrice", "finalPrice " + finalPrice + "string to apend " + string.length
            )
            // If the next word plus the value would pass the end of the row, the row is filled
            // with spaces, the value is added only on the first row, and multiplyLength counts one
            // more row. For example, with "Grand Total:" and "25.00" at width 16, " Grand" plus "
            // Total:25.00" would be 18 characters. So " Grand" gets 5 spaces and then "25.00",
            // filling 16.
            if (secondLine.length < multiplyLength * rowSize) {
                if ((secondLine + " " + string + finalPrice).length > multiplyLength * rowSize) {
                    var emptySpaceLength =
                        multiplyLength * rowSize - secondLine.length
                    if (multiplyLength == 1) {
                        emptySpaceLength -= finalPrice.length
                        for (i in 0 until emptySpaceLength) secondLine = "$secondLine "
                        secondLine += finalPrice
                    } else {
                        for (i in 0 until emptySpaceLength) secondLine = "$secondLine "
                    }
                    // This trimIndent drops the leading line break and every leading space of
                    // secondLine, so no line break stays in the text. In the example, the row
                    // becomes "Grand     25.00" and the result is "Grand     25.00 Total:".
                    multiplyLength++
                    secondLine =
                        """
     $secondLine""".trimIndent()
                    // These spaces follow qty's length, and every call in this class passes an
                    // empty qty, so none are added.
                    val off = qty.length
                    for (i in 0 until off) secondLine = "$secondLine "
                }
            } else {
                multiplyLength++
                secondLine =
                    """
     $secondLine""".trimIndent()
                val off = qty.length
                for (i in 0 until off) secondLine = "$secondLine "
            }

            secondLine += " $string"
            // Only a label that stays on the first row gets its value padded to the right end
            // here. A label that wrapped already got its value when its first row was filled.
            if (productNameSplit.size == check && multiplyLength == 1) {
                if (secondLine.length < multiplyLength * rowSize) {
                    if (multiplyLength == 1) {
                        var emptySpaceLength =
                            multiplyLength * rowSize - secondLine.length
                        if (multiplyLength == 1) {
                            emptySpaceLength -= finalPrice.length
                            for (i in 0 until emptySpaceLength) secondLine = "$secondLine "
                            secondLine += finalPrice
                        } else {
                            for (i in 0 until emptySpaceLength) secondLine = "$secondLine "
                        }
                    }
                }
            }
        }
        return secondLine
    }

    // Wraps an item name over several lines, with the price on the first line
    private fun getMultipleLineText(
        name: String, size: Int,
        price: String = "",
        isQuantity: Boolean = false,
        isAddon: Boolean = false
    ): String {
        // Currency symbols are removed from the name first. The width is 32 for size 0 and 16
        // otherwise, and price.length is kept free at the end of every row. A short name is padded
        // to line - price.length and the price follows. For example, "2x Chips" with "03.50" at
        // width 32 gives 27 characters of name and spaces, then "03.50" and a line break.
        var strName = name.replace(MyApp.getInstance().currencySymbol, "")
        var line = if (size == 0) 32 else 16

        if (strName.length > line - price.length) {
            val arr = strName.split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray().filter { it != "" }
            val arrBuildString = ArrayList<String>()
            var arrString = ArrayList<String>()

            // Words are added one at a time until the joined row passes the limit. For example,
            // with "2x Large Pepperoni Pizza With Extra Cheese", size 0 and "12.00", the limit is
            // 27. "With" overflows, so "2x Large Pepperoni Pizza" (24 characters) is padded to 27
            // and "12.00" is added as the first row. The limit then drops to 23, and "With Extra
            // Cheese" fits on the last row.
            for ((index, str) in arr.withIndex()) {
                arrString.add(str)
                var tempString = arrString.joinToString(" ")
                if (tempString.length > line - price.length) {
                    arrString.removeAt(arrString.size - 1)
                    // Only the first overflow writes the padded first row with the price. Later
                    // overflows add plain rows. With isQuantity the limit shrinks by 4 after the
                    // first row, while price.length is still kept free. If the very first word is
                    // already too long, arrString is empty here, so the first row is only spaces
                    // and the price, and the word moves to the next row.
                    if (arrBuildString.size == 0) {
                        tempString = arrString.joinToString(" ")
                        while (tempString.length < line - price.length)
                            tempString += " "

                        if (isAddon) {
                            arrBuildString.add("    " + tempString + price)
                        } else {
                            arrBuildString.add(tempString + price)
                        }

                        if (isQuantity) {
                            line -= 4
                        }
                    } else {
                        tempString = arrString.joinToString(" ")
                        if (isAddon) {
                            tempString = "    $tempString"
                        }

                        if (isQuantity) {
                            arrBuildString.add("   $tempString")
                        } else {
                            arrBuildString.add(tempString)
                        }

                    }

                    arrString = ArrayList()
                    arrString.add(str)
                }

                // The last word always closes the current row, which ends in a line break. Joining
                // rows with "\n " adds one more space to every row after the first. So with
                // isQuantity, middle rows start with four spaces and the last row with three.
                if (index == arr.size - 1) {
                    tempString = arrString.joinToString(" ")
                    if (isAddon) {
                        tempString = "    $tempString"
                    }

                    if (isQuantity) {
                        arrBuildString.add("  $tempString\n")
                    } else {
                        arrBuildString.add("$tempString\n")
                    }
                }
            }
            strName = arrBuildString.joinToString("\n ")
        } else {
            while (strName.length < line - price.length)
                strName += " "

            if (isAddon) {
                strName = "    $strName$price\n"
            } else {
                strName += "$price\n"
            }

        }
        return strName
    }

    /**
     * Builds the column header from 18 spaces, "Orders" and " Price  ", 32 characters in all. This
     * puts "Orders" at column 18 and "Price" at column 25.
     */
    private fun reportHeader(widthSize: Int): String {

        val orderTitle = "Orders"
        val priceTitle = " Price  "

        val _60Per = 18

        var emptySpace = 0
        var orderPriceTitle = ""

        while (emptySpace < _60Per) {
            orderPriceTitle += " "
            emptySpace++
        }
        orderPriceTitle += orderTitle

        orderPriceTitle += priceTitle
        return orderPriceTitle
    }

    private fun reportDetail(
        widthSize: Int, ordersValue: String,
        priceValue: String, titleValue: String
    ): String {
        // Columns line up with reportHeader. The title fills 18 columns and the orders value
        // starts at column 18. Padding of 7 less the orders column's width (1 for the "-" of an
        // empty value) then puts the price at column 25 while ordersValue is at most 7
        // characters. Example: "Cash", "5", "£120.00" gives 4 + 14, then 1 + 6, then 7, which is
        // 32 characters.
        val _60Per = 18

        // A title of 18 or more characters gets no padding, so the orders and price values move
        // right by the extra length.
        var emptySpace = _60Per - titleValue.length
        var orderPriceTitle = "" + titleValue

        while (emptySpace > 0) {
            emptySpace--
            orderPriceTitle += " "
        }

        // Both price branches use the same spacing; they differ only in the final text, which is
        // "-" when the price is empty.
        if (Validators.isNullOrEmpty(ordersValue)) {
            orderPriceTitle += "-"
        } else orderPriceTitle += ordersValue
        orderPriceTitle = "" + orderPriceTitle

        if (Validators.isNullOrEmpty(priceValue)) {
            val different = 7 - maxOf(ordersValue.length, 1)
            for (i in 0 until different) orderPriceTitle += " "
            orderPriceTitle += "-"
        } else {
            val different = 7 - maxOf(ordersValue.length, 1)
            for (i in 0 until different) orderPriceTitle += " "
            orderPriceTitle += priceValue
        }
        return orderPriceTitle
    }
}
