/*
 * A LinearLayout that inflates a label and a time view, styles them from XML attributes and counts
 * down seconds into the time view. Styling runs only in the constructors that take an attribute
 * set, through initViews. startCountDown launches a coroutine whose flow produces values on
 * Dispatchers.Default and writes them to the time view on the main dispatcher. countDownJob is
 * shared by startCountDown and cancelCountDown, so either call stops the running countdown. The
 * listener hears only a countdown that runs to its end.
 */
package com.brariro.hoo.weiget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.brariro.hoo.R
import com.brariro.hoo.utils.StringUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onStart

class CustomCountDownView : LinearLayout {

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initViews(context, attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initViews(context, attrs)
    }

    private var timeTextSize: Float = 0f
    private var timeTextColor: Int = 0
    private var labelTextSize: Float = 0f
    private var labelTextColor: Int = 0
    private lateinit var labelText: String
    private var marginLeft: Int = 0
    private var marginRight: Int = 0

    private lateinit var labelTv: TextView
    private lateinit var timeTv: TextView

    /**
     * Called from onCompletion on the main dispatcher; when null, a finished countdown notifies no
     * one.
     */
    var listener: CountDownListener? = null

    interface CountDownListener {
        fun onFinish()
    }

    /**
     * Null until the first startCountDown; afterwards it holds the latest job, which the next
     * start or cancelCountDown cancels.
     */
    private var countDownJob: Job? = null

    @SuppressLint("Recycle")
    fun initViews(context: Context?, attrs: AttributeSet?) {
        // Inflated without a parent, then added as this layout's single child at the end of
        // initViews.
        val root = View.inflate(context, R.layout.custom_count_down_layout, null)
        labelTv = root.findViewById(R.id.custom_count_down_label_tv)
        timeTv = root.findViewById(R.id.custom_count_down_time_tv)

        val ta = context?.obtainStyledAttributes(attrs, R.styleable.CustomCountDownView)

        if (ta != null) {

            labelText = ta.getString(R.styleable.CustomCountDownView_label_text) ?: ""

            marginLeft = ta.getDimensionPixelSize(R.styleable.CustomCountDownView_margin_left, 0)
            marginRight = ta.getDimensionPixelSize(R.styleable.CustomCountDownView_margin_right, 0)

            // The default converts 14sp to pixels. At a scaledDensity of 3 it is 42px, which is
            // why the sizes are later applied with COMPLEX_UNIT_PX.
            timeTextSize =
                ta.getDimension(R.styleable.CustomCountDownView_time_text_size, 14 * resources.displayMetrics.scaledDensity)
            timeTextColor = ta.getColor(
                R.styleable.CustomCountDownView_time_text_color,
                resources.getColor(R.color.color_303030)
            )

            // The label size is read from the same attribute as the time size.
            labelTextSize =
                ta.getDimension(R.styleable.CustomCountDownView_time_text_size, 14 * resources.displayMetrics.scaledDensity)
            labelTextColor = ta.getColor(
                R.styleable.CustomCountDownView_label_text_color,
                resources.getColor(R.color.color_303030)
            )

            labelTv.text = labelText

            labelTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize)
            labelTv.setTextColor(labelTextColor)

            timeTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeTextSize)
            timeTv.setTextColor(timeTextColor)

            // Inside this class, LayoutParams means LinearLayout.LayoutParams, so the cast holds
            // only if the time view's parent in the inflated layout is a LinearLayout. Only the
            // left and right margins are set.
            val params = timeTv.layoutParams as LayoutParams
            params.setMargins(marginLeft, 0, marginRight, 0)
            timeTv.layoutParams = params

        } else {
            // Reached only when context is null, because no attributes can be read without it.
            throw NullPointerException()
        }

        addView(root)
    }

    fun startCountDown(seconds: Long) {
        // Each call starts a new job, cancelling the previous one, so only the latest updates the
        // text and cancelCountDown stops it.
        countDownJob?.cancel()
        // The scope is made anew on each call and is not tied to the view; countDownJob is the
        // only handle that stops it.
        countDownJob = CoroutineScope(Dispatchers.Main).launch {

            flow {
                // For seconds = 3 this shows 3, 2, 1 at one-second intervals; seconds <= 0 emits nothing.
                for (second in seconds downTo 1) {
                    // The delay comes before each emit, so the first number appears after one
                    // second. Until then the view keeps its previous text.
                    delay(1000)
                    emit(second)
                }
            }.flowOn(Dispatchers.Default)
                .onStart {}
                // The listener is notified when the countdown runs out, not when it is cancelled.
                .onCompletion {
                    // it is the completion cause. Null means the loop ended normally, while a
                    // cancelled job completes with a CancellationException.
                    if (it == null) listener?.onFinish()
                }
                .collect {
                    // it is in seconds and is scaled to milliseconds before formatting, so 3
                    // becomes 3000.
                    timeTv.text = StringUtils.generateTime(it * 1000L)
                }
        }
    }

    fun cancelCountDown() {
        // The loop stops at its current delay. The last shown time stays on screen, and onFinish
        // is not called.
        countDownJob?.cancel()
    }

}
