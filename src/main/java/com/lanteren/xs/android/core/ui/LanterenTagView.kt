/*
 * Shows tags as checkable chips in a ChipGroup and, when add mode is on, lets the user type a new
 * tag name and add it with a button. A hash set of tags mirrors the chips. Typed additions go
 * through handleAddTagClick, which rebuilds every chip from the set, while addTags appends chips
 * only for tags the set does not yet hold. Checked state is read back from the chips themselves,
 * and every chip's check change reports hasCheckedTags to the registered callback. The layout must
 * be inflated and bound in init before any property setter or public method touches the binding.
 */
package com.lanteren.xs.android.core.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged

import com.google.android.material.chip.Chip
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.databinding.LanterenTagViewBinding
import com.rey.material.util.ThemeUtil

class LanterenTagView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attributeSet, defStyle) {
    // Objects, View and listener
    private val mTags = hashSetOf<LanterenTag>()

    /**
     * These callbacks stay null until the matching set...Listener method is called, and every call
     * site uses a safe call, so a callback that was never set is skipped.
     */
    private var addTagFunction: ((String) -> Unit)? = null
    private var duplicatedTagFunction: ((String) -> Unit)? = null
    private var checkedFunction: ((Boolean) -> Unit)? = null

    // Properties
    var addMode: Boolean = true
        set(value) {
            field = value
            binding.addTagsLayout.isVisible = addMode
        }

    private fun buildNewChipFromTag(tag: LanterenTag) = Chip(context).apply {
        isCheckable = true
        text = tag.name
        textSize = ThemeUtil.dpToPx(context, 7).toFloat()
        // This fires for each chip's check change. In single-selection mode, checking one chip
        // unchecks another, so the callback can run twice for one tap.
        setOnCheckedChangeListener { _, _ ->
            checkedFunction?.invoke(hasCheckedTags())
        }
    }

    var multipleTagsAllowed: Boolean = true
        set(value) {
            field = value
            // Single selection is the inverse of this flag, so false lets the ChipGroup keep at
            // most one chip checked.
            binding.chipGroup.isSingleSelection = !value
        }


    // Bindings
    private var _binding: LanterenTagViewBinding? = null
    /**
     * This throws if it is read before init assigns _binding.
     */
    private val binding get() = _binding!!


    /**
     * This block runs after the property initializers above, so `_binding = null` has already been
     * applied and does not reset the binding made here. The backing-field defaults of addMode and
     * multipleTagsAllowed skip their setters, so their effects are applied here by hand.
     */
    init {
        View.inflate(context, R.layout.lanteren_tag_view, this)
        _binding = LanterenTagViewBinding.bind(getChildAt(0))
        binding.apply {
            addTagsLayout.isVisible = addMode
            // This sets the button's starting state; the text listener below keeps it in sync
            // afterwards.
            addTag.isEnabled = newTagText.text.isNullOrEmpty().not()
            chipGroup.isSingleSelection = !multipleTagsAllowed

            newTagText.doAfterTextChanged { addTag.isEnabled = it.isNullOrEmpty().not() }
            addTag.setOnClickListener { handleAddTagClick(this, this@LanterenTagView, it) }
        }
    }


    // **********************************************************************************************************
    // Private logic
    // **********************************************************************************************************
    private companion object {
        fun handleAddTagClick(
            binding: LanterenTagViewBinding,
            view: LanterenTagView,
            clickedView: View
        ) {
            // An empty field does nothing, not even the duplicate callback or a clear.
            if (binding.newTagText.text.isNotEmpty()) {
                // Potential new tag (may be duplicated)
                val potentialTag = LanterenTag(binding.newTagText.text.toString(), false)

                // add returns false when an equal tag is already in the set, which selects the
                // duplicate branch; equality is whatever LanterenTag defines.
                if (view.mTags.add(potentialTag)) {
                    // New tag is not a duplicate
                    view.mTags.add(potentialTag)
                    // The chip group is rebuilt from the whole set rather than appended to, so
                    // chip order follows the set's iteration order; checked state on existing
                    // chips is restored by name after the rebuild.
                    val checkedNames = view.checkedTags.map { it.name }.toSet()
                    binding.chipGroup.removeAllViews()
                    view.mTags.toList().forEach { tag: LanterenTag ->
                        val chip = view.buildNewChipFromTag(tag)
                        binding.chipGroup.addView(chip)
                        // For example, with chips A (checked) and B, adding C gives checkedNames
                        // {A}, so after the rebuild only the chip named A is checked again.
                        if (tag.name in checkedNames) chip.isChecked = true
                    }
                    // The callback gets the new name only after the chips have been rebuilt.
                    view.addTagFunction?.invoke(potentialTag.name)
                } else {
                    // New tag is a duplicate
                    view.duplicatedTagFunction?.invoke(binding.newTagText.text.toString())
                }

                // Reset potential tag text
                binding.newTagText.text.clear()
            }
        }
    }


    // **********************************************************************************************************
    // Public api
    // **********************************************************************************************************
    fun addTags(tags: Set<LanterenTag>) {
        with(mTags) {
            // This is computed before addAll, so it holds only tags not yet in the set. After
            // addAll every incoming tag is present and the same filter would return none.
            val newTags = tags.filter { it !in this }
            addAll(tags)
            // Only tags not already held get a new chip, so tags that are already shown are not
            // added again.
            newTags.forEach { lanterenTag ->
                val tagChip = buildNewChipFromTag(lanterenTag)
                binding.chipGroup.addView(tagChip)
                if (lanterenTag.isChecked) binding.chipGroup.check(tagChip.id)
            }
        }
    }

    fun clearAllTags() {
        mTags.clear()
        // The set and the chips are cleared together, so later duplicate checks start from empty.
        binding.chipGroup.removeAllViews()
    }

    val checkedTags: List<LanterenTag>
        get() = buildList {
            // This reads the chips, not mTags, so the result follows the user's current selection.
            // Each returned tag takes its name from the chip text and has isChecked true.
            for (i in 0 until binding.chipGroup.childCount) {
                val chip = binding.chipGroup.getChildAt(i)
                if (chip is Chip && chip.isChecked)
                    add(LanterenTag(chip.text.toString(), chip.isChecked))
            }
        }


    /**
     * This builds the full checked list on every call just to test whether it is empty.
     */
    fun hasCheckedTags(): Boolean = checkedTags.isNotEmpty()

    // **********************************************************************************************************
    // Listeners
    // **********************************************************************************************************
    fun setAddTagListener(function: (String) -> Unit) {
        addTagFunction = function
    }

    fun setDuplicatedTagListener(function: (String) -> Unit) {
        duplicatedTagFunction = function
    }

    fun setHasCheckedTagsListener(function: (Boolean) -> Unit) {
        checkedFunction = function
    }
}
