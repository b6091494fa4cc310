/*
 * Shows the pro-account offer: a three-month plan, a yearly plan and a one-time purchase. Prices
 * come from the host MainActivity's billing details when all three products are loaded, and from
 * fixed default strings otherwise. Tapping a plan card flips isYearTypeSubscription and re-runs
 * updateComponents, which rebuilds every price label and restyles the cards so the selected one is
 * yellow and full size. The subscribe and buy buttons pass the chosen action back to MainActivity.
 */
package com.velbetra.htmlbook.view.page

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.android.billingclient.api.SkuDetails
import com.velbetra.htmlbook.JavaTools
import com.velbetra.htmlbook.MainActivity
import com.velbetra.htmlbook.R

import kotlinx.android.synthetic.main.new_to_subscribe_layout.*

class ProAccountDialogFragment : DialogFragment() {
    // Host activity that supplies the theme flag, prices and purchase actions; it is assigned in
    // onAttach and again in onViewCreated.
    private lateinit var controller: MainActivity
    // Selected plan card: false means the three-month plan, so that plan is highlighted when the
    // dialog opens.
    private var isYearTypeSubscription: Boolean = false


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Assigned here because getTheme reads controller.isWhiteTheme and so depends on this
        // having run first.
        if(context is Activity) {
            controller = context as MainActivity
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.new_to_subscribe_layout, container)
    }

    override fun getTheme(): Int {
        return if(controller.isWhiteTheme)
            R.style.WhiteDialogTheme
        else
            R.style.BlackDialogTheme
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog?.window!!.attributes.windowAnimations = R.style.DialogAnimation

        controller = activity as MainActivity

        // updateComponents is also called by the plan-card listeners, so it must fully repaint the
        // dialog and not just fill it once.
        updateComponents()
        addListeners()
    }

    private fun updateComponents() {
        val darkColor: Int = ContextCompat.getColor(controller, R.color.dark)
        val whiteColor: Int = ContextCompat.getColor(controller, R.color.white)
        // These default texts stay unchanged unless priceData holds exactly three entries and the
        // matching SKU key is present.
        var threeMonthsSubPriceText: String = "49,99"
        var yearPriceText: String = "99,99"
        var buyPriceText: String = "149,99"
        var yearPriceStrikeText: String = "199,99"
        var buyPriceStrikeText: String = "299,99"
        var threeMonthsPerMonthText: String = "17"
        var yearPerMonthText: String = "8,5"
        // Stays empty when no store price is read, so the per-month labels then show only the
        // number and the suffix.
        var currencyString: String = ""

        val priceData: HashMap<String, SkuDetails> = controller.priceData
        // Store prices are used only when exactly three products are loaded; with any other count
        // every label keeps its default.
        if (priceData.size == 3) {
            priceData["pro_subs"]?.let { proSubscribeData ->
                threeMonthsSubPriceText = proSubscribeData.price
                // The currency is whatever follows the first no-break space in the formatted
                // price, so a price written as amount, no-break space and symbol yields just the
                // symbol.
                val currencyIndex: Int = threeMonthsSubPriceText.indexOf('\u00A0')
                if (currencyIndex != -1) {
                    currencyString = threeMonthsSubPriceText.substring(currencyIndex + 1)
                }
                // The strike result only acts as a gate here and is not shown. When it is
                // non-null, the per-month figure is the price divided by three: 49,990,000 micros
                // gives 16.66, formatted as 16,7.
                if (calculateStrikePrice(proSubscribeData.priceAmountMicros) != null) {
                    threeMonthsPerMonthText = String.format("%.1f", proSubscribeData.priceAmountMicros.toDouble() / 3000000.0)
                }
            }
            priceData["year_pro_subs"]?.let { yearProSubscribeData ->
                yearPriceText = yearProSubscribeData.price
                // The yearly price text is always replaced. The per-month figure (price over
                // twelve, so 99,990,000 micros gives 8,3) and the struck-through price change only
                // when a strike price exists.
                calculateStrikePrice(yearProSubscribeData.priceAmountMicros)?.let { yearPriceStrikeTextNonNull ->
                    yearPerMonthText = String.format("%.1f", yearProSubscribeData.priceAmountMicros.toDouble() / 12000000.0)
                    yearPriceStrikeText = yearPriceStrikeTextNonNull
                }

            }
            priceData["pro_sku"]?.let { proSkuData ->
                buyPriceText = proSkuData.price
                // The one-time price always comes from the SKU, but its struck-through figure is
                // used only when calculateStrikePrice returns a value.
                calculateStrikePrice(proSkuData.priceAmountMicros)?.let { buyPriceStrikeTextNonNull ->
                    buyPriceStrikeText = buyPriceStrikeTextNonNull
                }
            }
        }

        threeMonthsPriceTextView.text = JavaTools.fromHtml(threeMonthsSubPriceText)
        threeMonthsPerMonthTextView.text = JavaTools.fromHtml("<b>$threeMonthsPerMonthText $currencyString ${getString(R.string.per_month)}</b>")
        // The strike and b tags in these strings are markup handed to JavaTools.fromHtml.
        yearPriceTextView.text = JavaTools.fromHtml("<strike>$yearPriceStrikeText</strike> ${yearPriceText}")
        yearPerMonthTextView.text = JavaTools.fromHtml("<b>$yearPerMonthText $currencyString ${getString(R.string.per_month)}</b>")
        buyButton.text = JavaTools.fromHtml("${getString(R.string.forever_by)} <strike>$buyPriceStrikeText</strike> <b>$buyPriceText</b>")

        // Dark text is used on the white theme and white text on the dark one.
        chooseSubscriptionPlanLabel.setTextColor(if (controller.isWhiteTheme) darkColor else whiteColor)
        bottomLabel.setTextColor(if (controller.isWhiteTheme) darkColor else whiteColor)
        yearPerMonthTextView.setTextColor(if (controller.isWhiteTheme) darkColor else whiteColor)
        yearPriceTextView.setTextColor(if (controller.isWhiteTheme) darkColor else whiteColor)
        threeMonthsPerMonthTextView.setTextColor(if (controller.isWhiteTheme) darkColor else whiteColor)
        threeMonthsPriceTextView.setTextColor(if (controller.isWhiteTheme) darkColor else whiteColor)
        infoLabel.setTextColor(if (controller.isWhiteTheme) darkColor else whiteColor)

        val darkRectWithBorderResource: Int = R.drawable.dark_rect_with_border
        val darkRectWithRoundBorderAtTopResource: Int = R.drawable.dark_rect_with_round_border_at_top

        // The selected card gets yellow backgrounds, scale 1 and alpha 1. The other card gets
        // theme-coloured borders, shrinks to 0.89 and fades to 0.55. Scale changes animate, while
        // alpha changes apply at once.
        if(isYearTypeSubscription) {
            yearTextView.setBackgroundResource(R.drawable.yellow_rect_with_round_border_at_top)
            yearSubscribeButton.setBackgroundResource(R.drawable.yellow_rect_with_border)
            threeMonthTextView.setBackgroundResource(if (controller.isWhiteTheme) darkRectWithRoundBorderAtTopResource else R.drawable.white_rect_with_round_border_at_top)
            threeMonthsSubscribeButton.setBackgroundResource(if (controller.isWhiteTheme) darkRectWithBorderResource else R.drawable.white_rect_with_border)
            yearSubscribeButton.animate().scaleX(1f).scaleY(1f).start()
            threeMonthsSubscribeButton.animate().scaleX(0.89f).scaleY(0.89f).start()
            threeMonthsSubscribeButton.alpha = 0.55f
            yearSubscribeButton.alpha = 1f
        } else {
            yearTextView.setBackgroundResource(if (controller.isWhiteTheme) darkRectWithRoundBorderAtTopResource else R.drawable.white_rect_with_round_border_at_top)
            yearSubscribeButton.setBackgroundResource(if (controller.isWhiteTheme) darkRectWithBorderResource else R.drawable.white_rect_with_border)
            threeMonthTextView.setBackgroundResource(R.drawable.yellow_rect_with_round_border_at_top)
            threeMonthsSubscribeButton.setBackgroundResource(R.drawable.yellow_rect_with_border)
            yearSubscribeButton.animate().scaleX(0.89f).scaleY(0.89f).start()
            threeMonthsSubscribeButton.animate().scaleX(1f).scaleY(1f).start()
            threeMonthsSubscribeButton.alpha = 1f
            yearSubscribeButton.alpha = 0.55f
        }
    }

    // Doubles the price and rounds the cents to ",99" or ",00"; null when no comma separator is found
    private fun calculateStrikePrice(priceAmountMicros: Long): String? {
        // Doubling is done on micros before formatting, so 49,990,000 becomes 99.98. Because %.2f
        // uses the default locale, a comma appears only where that locale's decimal separator is a
        // comma.
        var strikePriceText: String = String.format("%.2f", priceAmountMicros.toDouble() * 2 / 1000000.0)
        val centsNumberString: String
        val centsIndex: Int = strikePriceText.indexOf(",")
        if (centsIndex == -1) {
            return null
        } else {
            centsNumberString = strikePriceText.substring(centsIndex)
        }
        // Every cents value other than ,98 becomes ,00: 99,98 becomes 99,99, while 149,50 becomes
        // 149,00.
        strikePriceText = strikePriceText.replace(centsNumberString, if (centsNumberString == ",98") ",99" else ",00", false)
        return strikePriceText
    }

    private fun addListeners() {
        cancelButton.setOnClickListener { dismiss() }
        yearSubscribeButton.setOnClickListener {
            // Tapping the card that is already selected does nothing; only a change of plan
            // triggers a repaint.
            if(!isYearTypeSubscription) {
                isYearTypeSubscription = !isYearTypeSubscription
                updateComponents()
            }
        }
        threeMonthsSubscribeButton.setOnClickListener {
            if(isYearTypeSubscription) {
                isYearTypeSubscription = !isYearTypeSubscription
                updateComponents()
            }
        }
        subscribeButton.setOnClickListener {
            if(isYearTypeSubscription)
                controller.yearSubscribe()
            else
                controller.threeMonthsSubscribe()
        }
        buyButton.setOnClickListener { controller.buy() }
    }
}
