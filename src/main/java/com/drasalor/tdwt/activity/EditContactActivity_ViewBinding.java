/*
 * Connects EditContactActivity's two edit fields and save button to the layout, and sends save
 * button clicks to onViewClicked rather than to the general onClick. The constructor binds
 * everything at once and fails if any id is missing or has the wrong type. unbind nulls the three
 * fields, detaches the listener and throws if it is repeated.
 */
package com.drasalor.tdwt.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasalor.tdwt.R;

public class EditContactActivity_ViewBinding implements Unbinder {
    private EditContactActivity target;

    private View saveBtnView;

    @UiThread
    public EditContactActivity_ViewBinding(EditContactActivity target) {
        // The decor view is the search root, so the activity's content view must be set before
        // this runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public EditContactActivity_ViewBinding(final EditContactActivity target, View source) {
        this.target = target;

        View view;
        target.addContactNameEdit = Utils.findRequiredViewAsType(source, R.id.add_contact_name_edit, "field 'addContactNameEdit'", EditText.class);
        target.addContactBoxCardIdEdit = Utils.findRequiredViewAsType(source, R.id.add_contact_box_card_id_edit, "field 'addContactBoxCardIdEdit'", EditText.class);
        view = Utils.findRequiredView(source, R.id.save_btn, "field 'saveBtn' and method 'onViewClicked'");
        target.saveBtn = Utils.castView(view, R.id.save_btn, "field 'saveBtn'", Button.class);
        saveBtnView = view;
        // Clicks are debounced by the library listener and then call onViewClicked with no
        // argument, which hides the keyboard and runs the save validation.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        EditContactActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.addContactNameEdit = null;
        target.addContactBoxCardIdEdit = null;
        target.saveBtn = null;

        saveBtnView.setOnClickListener(null);
        saveBtnView = null;
    }
}
