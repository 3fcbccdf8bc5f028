/*
 * Help desk screen contract: it receives its presenter, shows the given sections as pages and
 * reloads every section on request.
 */
package br.com.solvovia.ilocate.app.attendance.helpdesk.view;

import br.com.solvovia.ilocate.app.attendance.helpdesk.model.HelpDeskSection;
import br.com.solvovia.ilocate.app.attendance.helpdesk.presenter.IHelpDeskPresenter;

public interface IHelpDeskView {
    void setPresenter(IHelpDeskPresenter presenter);
    void presentSections(HelpDeskSection[] sections);
    void refreshAllSections();
}
