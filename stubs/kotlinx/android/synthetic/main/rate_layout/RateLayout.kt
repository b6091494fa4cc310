// Stand-in for the Kotlin Android Extensions plugin's synthetic views of layout rate_layout (the
// plugin does not load in kotlin-maven-plugin): each view the dialog uses, found by id in the
// fragment's view.
package kotlinx.android.synthetic.main.rate_layout

import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.velbetra.carstructure.R

val Fragment.mainContainer: LinearLayout get() = requireView().findViewById(R.id.mainContainer)
val Fragment.star0ImageView: ImageView get() = requireView().findViewById(R.id.star0ImageView)
val Fragment.star1ImageView: ImageView get() = requireView().findViewById(R.id.star1ImageView)
val Fragment.star2ImageView: ImageView get() = requireView().findViewById(R.id.star2ImageView)
val Fragment.star3ImageView: ImageView get() = requireView().findViewById(R.id.star3ImageView)
val Fragment.star4ImageView: ImageView get() = requireView().findViewById(R.id.star4ImageView)
val Fragment.rateButton: Button get() = requireView().findViewById(R.id.rateButton)
val Fragment.laterButton: Button get() = requireView().findViewById(R.id.laterButton)
val Fragment.cancelButton: Button get() = requireView().findViewById(R.id.cancelButton)
