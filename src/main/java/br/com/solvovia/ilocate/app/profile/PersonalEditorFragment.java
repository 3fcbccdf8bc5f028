/*
 * Edits the personal section of a profile: a password with its confirmation, and the phone. It
 * reads the ProfileUpdate stored under "data" in the arguments, copies its personal data and fills
 * the phone field from it. When OK is pressed, the base class first calls getEditedData. That
 * builds a ProfileUpdate holding only personal data, and only when a password was typed or the
 * phone changed. Next it calls isValid, which checks the confirmation. Only when both pass does
 * the hosting activity receive the result.
 */
package br.com.solvovia.ilocate.app.profile;

import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.model.profile.ProfileUpdate;

public class PersonalEditorFragment extends EditorFragment {

    private Button btnOk;
    private Button btnCancel;
    private EditText phoneEdit;
    private EditText confPassword;
    private EditText password;
    /**
     * A working copy of the original personal data, made in onCreateView and again on each
     * getEditedData, so edits of an OK that was refused do not stay in it. All edits are applied
     * to this copy.
     */
    private ProfileUpdate.PersonalData data;

    public PersonalEditorFragment()
    {
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_edit_personal, container, false);

        password = (EditText)v.findViewById(R.id.password);
        confPassword = (EditText)v.findViewById(R.id.confPassword);
        phoneEdit = (EditText)v.findViewById(R.id.phoneEdit);
        btnOk = (Button)v.findViewById(R.id.btnOk);
        btnCancel = (Button)v.findViewById(R.id.btnCancel);

        // make a copy of the original personal data
        data = ((ProfileUpdate)getArguments().getSerializable("data")).getPersonalData().copy();

        // One ShapeDrawable is shared as the background of all three fields, drawing an outline
        // only, with a 3-pixel stroke in the dusty_orange color.
        ShapeDrawable shape = new ShapeDrawable(new RectShape());

        shape.getPaint().setColor(getResources().getColor(R.color.dusty_orange));
        shape.getPaint().setStyle(Paint.Style.STROKE);
        shape.getPaint().setStrokeWidth(3);

        password.setBackground(shape);
        confPassword.setBackground(shape);
        phoneEdit.setBackground(shape);

        // Because the field starts with the stored phone, getEditedData sees no phone change until
        // the user edits it.
        phoneEdit.setText(data.getPhone());

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditOk();
            }
        });


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditCancel();
            }
        });

        return v;
    }

    @Override
    public ProfileUpdate getEditedData() {

        ProfileUpdate result = null;
        data = ((ProfileUpdate)getArguments().getSerializable("data")).getPersonalData().copy();

        // A non-empty password alone is enough to produce a result. The phone goes in too when it
        // was edited. Example: password "abc" with the phone untouched gives personal data with
        // that password and the original phone.
        if (password.getText().toString().length() > 0) {

            data.setPassword(password.getText().toString());

            if (!data.getPhone().equals(phoneEdit.getText().toString())) {
                data.setPhone(phoneEdit.getText().toString());
            }
            result = new ProfileUpdate();
            result.setPersonalData(data);
        }
        else if (!data.getPhone().equals(phoneEdit.getText().toString())) {

            // With no password, a result is produced only if the phone text differs from the
            // stored phone.
            Log.d("PROFILE", "Phones are not equal");
            data.setPhone(phoneEdit.getText().toString());
            result = new ProfileUpdate();
            result.setPersonalData(data);
        }
        else {
            // Neither field changed, so the result stays null and onEditOk does not notify the
            // listener.
            Log.d("PROFILE", "No data changed");
        }

        return result;
    }

    @Override
    public boolean isValid() {

        boolean isValid = true;

        // The confirmation is checked only when a password was typed, so an empty password passes
        // whatever the confirmation field holds.
        if (password.getText().length() > 0) {

            String pwd = password.getText().toString();
            String confirmPwd = confPassword.getText().toString();
            // Example: "abc" against "abd" shows the dialog and returns false. The neutral OK
            // button has no handler and only closes the dialog.
            if (!pwd.equals(confirmPwd)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Atenção");
                builder.setMessage("A senha digitada no campo CONFIRMAR SENHA deve ser igual à senha digitada no campo SENHA");
                builder.setNeutralButton("OK", null);
                builder.show();

                isValid = false;
            }
        }

        if (isValid)
            Log.d("PROFILE", "Is valid");

        return isValid;
    }
}
