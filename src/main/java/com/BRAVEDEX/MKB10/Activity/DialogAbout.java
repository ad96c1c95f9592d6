/*
 * Builds a fixed "About" alert when the fragment creates its dialog; its only button, "Закрыть",
 * closes it.
 */
package com.BRAVEDEX.MKB10.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Окно "О программе": название и назначение приложения, кнопка закрывает окно.
 */
public class DialogAbout extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle("МКБ-10")
				.setMessage("Международная классификация болезней 10-го пересмотра.\nПросмотр рубрик по уровням, поиск по коду и названию, избранное.")
				.setPositiveButton("Закрыть", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Calling the fragment's dismiss() removes the DialogFragment together
						// with the dialog it owns, so the fragment does not linger after the
						// window closes.
						dismiss();
					}
				})
				.create();
	}
}
