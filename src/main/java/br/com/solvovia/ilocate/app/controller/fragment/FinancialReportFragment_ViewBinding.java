/*
 * Binds the financial report screen's views onto a FinancialReportFragment and nulls them on
 * unbind. These are a hellocharts column chart, three LinearLayout containers and two job-count
 * text views. No listeners are attached, so unbind only clears fields.
 */
package br.com.solvovia.ilocate.app.controller.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.solvovia.ilocate.app.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import lecho.lib.hellocharts.view.ColumnChartView;

public class FinancialReportFragment_ViewBinding implements Unbinder {
  /**
   * Cleared first in unbind, so a repeat call throws instead of clearing the fields twice.
   */
  private FinancialReportFragment target;

  @UiThread
  public FinancialReportFragment_ViewBinding(FinancialReportFragment target, View source) {
    this.target = target;

    // Throws if the layout lacks this id or the view there is not a ColumnChartView.
    target.chartFinances = Utils.findRequiredViewAsType(source, R.id.chartFinances, "field 'chartFinances'", ColumnChartView.class);
    target.rides_number = Utils.findRequiredViewAsType(source, R.id.rides_number, "field 'rides_number'", LinearLayout.class);
    target.header_background_view = Utils.findRequiredViewAsType(source, R.id.header_background_view, "field 'header_background_view'", LinearLayout.class);
    target.header_view = Utils.findRequiredViewAsType(source, R.id.header_view, "field 'header_view'", LinearLayout.class);
    target.textview_accepted_jobs = Utils.findRequiredViewAsType(source, R.id.textview_accepted_jobs, "field 'textview_accepted_jobs'", TextView.class);
    target.textview_rejected_jobs = Utils.findRequiredViewAsType(source, R.id.textview_rejected_jobs, "field 'textview_rejected_jobs'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reading into a local lets the field be nulled before the fragment's fields are cleared.
    FinancialReportFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chartFinances = null;
    target.rides_number = null;
    target.header_background_view = null;
    target.header_view = null;
    target.textview_accepted_jobs = null;
    target.textview_rejected_jobs = null;
  }
}
