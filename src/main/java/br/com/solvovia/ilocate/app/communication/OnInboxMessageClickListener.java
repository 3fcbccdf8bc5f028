/*
 * Callback for a tap on an inbox entry, which is passed as a Bundle together with its list
 * position.
 */
package br.com.solvovia.ilocate.app.communication;

import android.os.Bundle;

public interface OnInboxMessageClickListener {

	void onClick(Bundle message, int position);

}
