/*
 * Starts MainActivity on a fixed 360 x 640 dp screen under Robolectric's native graphics and lets
 * the main looper settle. It then walks the visible view tree to print each label and draws the
 * screen into a bitmap. If a dialog is showing, its labels are printed too, and it is drawn
 * centred over a dim layer before the bitmap is written out as a PNG.
 */
package nils.visualisator5000;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host: opens MainActivity as a user opens the app, prints the labels the screen shows and saves it as
 * target/start.png. Run it with: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp {
	/**
	 * The CompoundButton check must come before the TextView check because every CompoundButton is
	 * a TextView. Children are only visited for ViewGroups, and a hidden view stops the walk for
	 * its whole subtree.
	 */
	private static void PrintLabels(View v)
	{
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof CompoundButton)
			System.out.println((((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + ((TextView) v).getText());
		else if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				PrintLabels(((ViewGroup) v).getChildAt(i));
	}

	@Test
	public void Start() throws Exception
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idling the main looper runs any work posted during setup, such as showing a dialog,
		// before the screen is measured and drawn.
		shadowOf(Looper.getMainLooper()).idle();
		View screen = activity.getWindow().getDecorView();
		// The decor view has its size only after setup's layout pass, and the bitmap takes that
		// size.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		System.out.println("== " + activity.getClass().getSimpleName());
		PrintLabels(screen);
		screen.draw(canvas);
		// Only the most recent dialog is drawn; a dialog that has been dismissed is left out.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
		{
			View dialogView = dialog.getWindow().getDecorView();
			System.out.println("== Dialog: " + dialog.getWindow().getAttributes().getTitle());
			PrintLabels(dialogView);
			// dimAmount becomes the alpha byte of black; for 0.6, 255 × 0.6 = 153 and 153 << 24
			// gives black at 60 % opacity.
			canvas.drawColor((int) (255 * dialog.getWindow().getAttributes().dimAmount) << 24);
			// Moves the canvas origin so that the dialog's decor view is drawn in the middle of
			// the screen.
			canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2, (screen.getHeight() - dialogView.getHeight()) / 2);
			dialogView.draw(canvas);
		}
		try (FileOutputStream out = new FileOutputStream("target/start.png"))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
