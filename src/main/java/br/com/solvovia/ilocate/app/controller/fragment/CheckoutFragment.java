package br.com.solvovia.ilocate.app.controller.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.business.JobsBO;
import br.com.solvovia.ilocate.app.model.CheckoutProtocol;
import br.com.solvovia.ilocate.app.model.Job;
import br.com.solvovia.ilocate.app.model.Protocol;

/**
 * The checkout fields the job's protocol asks for; the others stay hidden.
 */
public class CheckoutFragment extends Fragment {
    private EditText mName, mDocument, mInvoice;
    private Protocol mProtocol;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_checkout, container, false);
        mName = (EditText) view.findViewById(R.id.receiver_name);
        mDocument = (EditText) view.findViewById(R.id.receiver_document);
        mInvoice = (EditText) view.findViewById(R.id.invoice);
        Job job = (Job) getActivity().getIntent().getSerializableExtra("br.com.solvovia.ilocate.app.EXTRA_JOB");
        mProtocol = job == null ? null : JobsBO.getJobProtocol(job);
        mName.setVisibility(needs(mProtocol == null ? null : mProtocol.getNeedsName()) ? View.VISIBLE : View.GONE);
        mDocument.setVisibility(needs(mProtocol == null ? null : mProtocol.getNeedsDocument()) ? View.VISIBLE : View.GONE);
        mInvoice.setVisibility(needs(mProtocol == null ? null : mProtocol.getNeedsInvoice()) ? View.VISIBLE : View.GONE);
        return view;
    }

    private static boolean needs(Boolean flag) {
        return flag != null && flag;
    }

    /**
     * The filled protocol, or null (with a toast) while a required field is empty.
     */
    public CheckoutProtocol getCheckoutProtocol() {
        CheckoutProtocol protocol = new CheckoutProtocol();
        protocol.setName(read(mName));
        protocol.setDocument(read(mDocument));
        protocol.setInvoice(read(mInvoice));
        if (missing(mProtocol, protocol)) {
            Toast.makeText(getActivity(), R.string.checkout_missing_fields, Toast.LENGTH_SHORT).show();
            return null;
        }
        return protocol;
    }

    /** True when the protocol asks for a field the checkout left empty. */
    public static boolean missing(Protocol protocol, CheckoutProtocol filled) {
        if (protocol == null) {
            return false;
        }
        return (needs(protocol.getNeedsName()) && filled.getName() == null)
                || (needs(protocol.getNeedsDocument()) && filled.getDocument() == null)
                || (needs(protocol.getNeedsInvoice()) && filled.getInvoice() == null);
    }

    private static String read(EditText field) {
        String text = field.getVisibility() == View.VISIBLE ? field.getText().toString().trim() : "";
        return text.isEmpty() ? null : text;
    }
}
