package ads;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the ad banner service: shows no ad, records what it is asked. */
public class AdBanner {

	public static final List<String> asked = new ArrayList<String>();

	public static void setVisible(Activity activity, boolean visible) {
		asked.add("visible " + visible);
	}
}
