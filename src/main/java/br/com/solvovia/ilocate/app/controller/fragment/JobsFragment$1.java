package br.com.solvovia.ilocate.app.controller.fragment;

import android.support.v4.widget.SwipeRefreshLayout;

class SwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
  final JobsFragment fragment;

  SwipeRefreshListener(JobsFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * Pull-to-refresh reloads the jobs and logs the refresh with the source "Pull".
   */
  @Override public void onRefresh() {
    fragment.requestJobs();
    fragment.logJobsRefreshFrom("Pull");
  }
}
