package ralrizo.com.tytlib;

public final class R {

	private R() {

	}

	public static final class string {

		private string() {

		}

		public static final int tytlib_cur_language = 2130837510;

		public static final int tytlib_share_via = 2130837511;

	}

}
