/*
 * Turns a single-line EditText into a row of maxLength code cells: the real text is painted
 * transparent, and onDraw draws each character of codeBuffer centred in its cell above an
 * underline. The text watcher keeps codeBuffer equal to the field's text, trims input beyond
 * maxLength and calls the completion listener when the text reaches exactly maxLength characters.
 * onSizeChanged derives the cell width from the view width, and afterTextChanged moves the left
 * padding so the hidden cursor sits in the next empty cell. Touches only open the soft keyboard,
 * and long presses are swallowed.
 */
package com.brariro.hoo.weiget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.brariro.hoo.R
import androidx.core.content.ContextCompat

class VerifyEditText : EditText {
    private var width = 0
    private var height = 0
    /**
     * Mirror of the field's text, rebuilt from scratch on every change; onDraw and getVerifyCode
     * read it instead of the Editable.
     */
    private val codeBuffer = StringBuffer()

    private var linePaint: Paint? = null
    private var textPaint: Paint? = null
    private var charWidth = 0
    private var maxLength = 0
    private var spacing = 0
    private var lineColor = 0
    private var textColor = 0

    // 验证码输入监听
    private var inputListener: OnInputCompleteListener? = null

    /**
     * Without attributes every value takes its default, as for a layout that sets none.
     */
    constructor(context: Context?) : super(context) {
        initAttributes(context, null)
    }
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initAttributes(context, attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initAttributes(context, attrs)
    }

    /**
     * 设置必要属性
     *
     * @param context
     * @param attrs
     */
    @SuppressLint("Recycle")
    private fun initAttributes(context: Context?, attrs: AttributeSet?) {
        val typedArray =
            context?.obtainStyledAttributes(attrs, R.styleable.VerifyEditText)
        // Default 4 cells; the !! throws if context is null.
        maxLength = typedArray?.getInt(R.styleable.VerifyEditText_vet_max_length, 4)!!
        // Default spacing is 10 pixels, since the fallback of getDimensionPixelSize is already in
        // pixels.
        spacing =
            typedArray.getDimensionPixelSize(R.styleable.VerifyEditText_vet_spacing, 10)
        lineColor = typedArray.getColor(
            R.styleable.VerifyEditText_vet_line_color,
            getColorCompat(R.color.color_dcdcdc)
        )
        textColor = typedArray.getColor(
            R.styleable.VerifyEditText_vet_text_color,
            getColorCompat(R.color.color_303030)
        )
        typedArray.recycle()
        setBackground(null)
        maxLines = 1
        setLines(1)
        setOnLongClickListener(ConsumeLongClickListener)
        // Returning true consumes every touch, so the EditText's own touch handling does not move
        // the cursor or select text; the keyboard is requested directly instead.
        setOnTouchListener { v, event ->
            // 设置输入框点击Touch监听，强制弹出键盘进行输入
            (context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(
                this@VerifyEditText,
                0
            )
            true
        }
        // 设置输入框文字颜色为透明
        setTextColor(getColorCompat(android.R.color.transparent))
        // 设置画笔
        linePaint = Paint()
        linePaint!!.color = lineColor
        linePaint!!.setAntiAlias(true)
        linePaint!!.setStrokeWidth(3f)
        textPaint = Paint()
        textPaint!!.setTextSize(spToPx(22f).toFloat())
        textPaint!!.setFakeBoldText(true)
        textPaint!!.color = textColor
        textPaint!!.setAntiAlias(true)
        addTextChangedListener(textWatcher)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // 在onSizeChanged里获取到控件的宽和高
        super.onSizeChanged(w, h, oldw, oldh)
        width = w
        height = h
        // Splits the width left after maxLength - 1 gaps into equal cells. For example, with width
        // 400, spacing 10 and 4 cells, (400 - 30) / 4 = 92, and the initial left padding of 46
        // puts the cursor in the centre of the first cell.
        charWidth = (width - spacing * (maxLength - 1)) / maxLength
        setPadding(charWidth / 2, paddingTop, paddingRight, paddingBottom)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (maxLength <= 0) {
            return
        }
        var startX = 0
        for (i in 0 until maxLength) {
            val content: String
            if (codeBuffer.length > i) {
                content = codeBuffer[i].toString()
            } else {
                content = ""
            }
            // content是要绘制的验证码字符
            canvas.drawText(
                content,
                startX + charWidth / 2 - textPaint!!.measureText(content) / 2,
                height / 2 + textPaint!!.textSize / 2,
                textPaint!!
            )
            startX += charWidth + spacing
        }

        // 绘制字符下划线
        startX = 0
        for (i in 0 until maxLength) {
            if (linePaint != null) {
                // Each underline runs from the cell's start to charWidth*(i+1)+spacing*i, which is
                // the cell's right edge. It sits 3 pixels above the bottom, matching the 3-pixel
                // stroke.
                canvas.drawLine(
                    startX.toFloat(),
                    height - 3.toFloat(),
                    charWidth * (i + 1) + spacing * i.toFloat(),
                    height - 3.toFloat(),
                    linePaint!!
                )
            }
            startX += charWidth + spacing
        }
    }

    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            // 更新验证码输入框的字符
            // 清除输入字符
            codeBuffer.delete(0, codeBuffer.length)
            if (TextUtils.isEmpty(s.toString())) {
                // 输入为空，不追加字符
            } else if (s.toString().length > maxLength) {
                // 输入超出最大字符位，删除超出字符
                s.delete(maxLength, s.length)
                // Deleting from s runs this watcher again with the trimmed text. That pass refills
                // codeBuffer and resets the padding, so this pass stops here.
                return
            } else {
                // 将字符添加到缓存
                codeBuffer.append(s)
                // Fires on every change that leaves exactly maxLength characters, so deleting and
                // retyping the last one reports the code again.
                if (s.toString().length == maxLength) {
                    // 输入字符为最大长度，输入完成
                    if (inputListener != null) {
                        inputListener!!.onComplete(codeBuffer.toString())
                    }
                }
            }
            // 重置padding，展示从中间向两侧输入
            val padding: Int
            // 设置输入内容向中间展示
            if (codeBuffer.length < maxLength) {
                // Padding is the centre of the next empty cell minus the width of the typed text
                // in the EditText's own paint, so the cursor lands in that cell. With charWidth
                // 92, spacing 10 and one character, 46 + 102 - textWidth puts it at x 148, the
                // centre of the second cell.
                padding = (charWidth / 2 + (charWidth + spacing) * codeBuffer.length -
                        paint.measureText(
                            if (!TextUtils.isEmpty(codeBuffer.toString())) codeBuffer.toString() else ""
                        )).toInt()
            } else {
                // When all cells are filled, the cursor goes just after the last drawn character:
                // the last cell's centre plus half that character's width in textPaint.
                padding = (charWidth / 2 + (charWidth + spacing) * (codeBuffer.length - 1) + textPaint!!.measureText(
                    codeBuffer.substring(
                        codeBuffer.length - 1,
                        codeBuffer.length
                    )
                ) / 2 -
                        paint.measureText(
                            if (!TextUtils.isEmpty(codeBuffer.toString())) codeBuffer.toString() else ""
                        )).toInt()
            }

            // 更新padding，引发重绘
            setPadding(padding, paddingTop, paddingRight, paddingBottom)
        }
    }

    /**
     * 验证输入完成监听
     */
    interface OnInputCompleteListener {
        fun onComplete(code: String?)
    }

    /**
     * 设置verify code输入完成监听
     *
     * @param listener
     */
    fun setOnVerifyInputCompleteListener(listener: OnInputCompleteListener?) {
        inputListener = listener
    }

    /**
     * 获取输入的验证码
     *
     * @return
     */
    fun getVerifyCode(): String? {
        return codeBuffer.toString()
    }

    /**
     * 获取资源颜色
     *
     * @param colorId
     * @return
     */
    fun getColorCompat(colorId: Int): Int {
        return ContextCompat.getColor(getContext(), colorId)
    }

    /**
     * sp转px
     *
     * @param sp
     * @return
     */
    fun spToPx(sp: Float): Int {
        val fontScale = resources.displayMetrics.scaledDensity
        // Rounds to the nearest pixel: at a scaled density of 3, 22sp gives 22 * 3 + 0.5 = 66.5,
        // truncated to 66 pixels.
        return (sp * fontScale + 0.5f).toInt()
    }
}
