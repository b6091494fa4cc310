// Stand-in for the Kotlin Android Extensions plugin's synthetic views of layout new_to_subscribe_layout (the
// plugin does not load in kotlin-maven-plugin): each view the dialog uses, found by id in the
// fragment's view.
package kotlinx.android.synthetic.main.new_to_subscribe_layout

import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.velbetra.carstructure.R

/**
 * Each property here looks its view up again on every access and, through requireView, throws when
 * the fragment has no view; the plugin's synthetic accessors cache lookups and give null then.
 */
val Fragment.chooseSubscriptionPlanLabel: TextView get() = requireView().findViewById(R.id.chooseSubscriptionPlanLabel)
val Fragment.yearSubscribeButton: LinearLayout get() = requireView().findViewById(R.id.yearSubscribeButton)
val Fragment.yearTextView: TextView get() = requireView().findViewById(R.id.yearTextView)
val Fragment.yearPriceTextView: TextView get() = requireView().findViewById(R.id.yearPriceTextView)
val Fragment.yearPerMonthTextView: TextView get() = requireView().findViewById(R.id.yearPerMonthTextView)
val Fragment.threeMonthsSubscribeButton: LinearLayout get() = requireView().findViewById(R.id.threeMonthsSubscribeButton)
val Fragment.threeMonthTextView: TextView get() = requireView().findViewById(R.id.threeMonthTextView)
val Fragment.threeMonthsPriceTextView: TextView get() = requireView().findViewById(R.id.threeMonthsPriceTextView)
val Fragment.threeMonthsPerMonthTextView: TextView get() = requireView().findViewById(R.id.threeMonthsPerMonthTextView)
val Fragment.subscribeButton: Button get() = requireView().findViewById(R.id.subscribeButton)
val Fragment.buyButton: Button get() = requireView().findViewById(R.id.buyButton)
val Fragment.infoLabel: TextView get() = requireView().findViewById(R.id.infoLabel)
val Fragment.bottomLabel: TextView get() = requireView().findViewById(R.id.bottomLabel)
val Fragment.cancelButton: Button get() = requireView().findViewById(R.id.cancelButton)
