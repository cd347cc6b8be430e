package ads;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the more-games service: shows nothing, records what it is asked. */
public class MoreGames {

	public static final List<String> asked = new ArrayList<String>();

	public static void show(Activity activity) {
		asked.add("show");
	}
}
