/*
 * PikachuApp keeps one implementation as requestHandler. Every method is a one-way request except
 * two: readUpdateLevel returns a string for a level, and showOkDialog reports OK through the
 * IConfirmHandler it is given.
 */
package com.galravo.jewelsblast;

// What the game asks of the platform that runs it.
public interface IActivityRequestHandler {
	public void showAds(boolean show);

	public void gotoApp();

	public void moreApp();

	public void postOnFacebook(int score, int mode, int level);

	public void submitScore(int score, int mode);

	public void showOkDialog(IConfirmHandler handler, int msgid);

	public void showRateDialog();

	public void startUI();

	public void showStartApp();

	public void showStartAppHome();

	public String readUpdateLevel(int level);

	public void submitWin(int level, int mode, int score, int fail);

	public void submitFail(int level, int item);
}
