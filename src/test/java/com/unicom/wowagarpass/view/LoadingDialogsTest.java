/*
 * Shows each loading dialog and checks that it is visible with the loading layout, whose
 * animation_top_left image has an animation set. RefreshDialog and RefreshView are reached through
 * getInstance. TestDialog is built directly and also holds a single view in home_rl.
 */
package com.unicom.wowagarpass.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ImageView;

import com.unicom.wowagarpass.HostTest;
import com.unicom.wowagarpass.util.MResource;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LoadingDialogsTest extends HostTest {

	private void assertShowsTheLoadingLayout(Dialog dialog) {
		// The Choreographer is paused, so one frame must pass before the shown dialog lays out and
		// starts its animation.
		frame();
		assertTrue(dialog.isShowing());
		ImageView image = dialog.findViewById(MResource.getIdByName(host, "id", "animation_top_left"));
		assertNotNull(image.getAnimation());
	}

	@Test
	public void refreshDialogShowsThenCloses() {
		RefreshDialog.getInstance(host).show();
		Dialog shown = ShadowDialog.getLatestDialog();
		assertShowsTheLoadingLayout(shown);
		RefreshDialog.getInstance(host).close();
		assertFalse(shown.isShowing());
	}

	@Test
	public void refreshViewAndTestDialogOpenWithTheLayout() {
		RefreshView view = RefreshView.getInstance(host, THEME);
		view.show();
		assertShowsTheLoadingLayout(view);
		// RefreshView is dismissed and then cleared, the same order PopupDialog uses.
		view.dismiss();
		view.clear();
		TestDialog test = new TestDialog(host, THEME);
		test.show();
		assertShowsTheLoadingLayout(test);
		assertEquals(1, ((android.view.ViewGroup) test.findViewById(MResource.getIdByName(host, "id", "home_rl"))).getChildCount());
	}
}
