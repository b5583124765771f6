package com.lanteren.xs.android.core.forms

import android.content.Context
import com.lanteren.xs.android.core.BasePresenter
import com.lanteren.xs.android.core.BaseView
import com.lanteren.xs.android.core.PresenterSupplier
import org.javarosa.form.api.FormEntryPrompt
import org.raltalor.collect.android.logic.IFormController

/**
 * This is a MVP implementation that separates the view from its logic.
 * The presenter is started when the item format is initialised.
 */
abstract class PresenterItemFormat<T : BasePresenter>(
        context: Context,
        p: FormEntryPrompt, formController: IFormController?
) : ItemFormat(context, p, formController), PresenterSupplier<T>, BaseView<T> {
    /**
     * Must be assigned through setPresenter before init runs, otherwise start throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var presenter: T

    /**
     * The presenter starts only after the base init has finished its permission check.
     */
    override fun init() {
        super.init()
        presenter.start()

    }

    override fun setPresenter(presenter: T) {
        this.presenter = presenter
    }
}
