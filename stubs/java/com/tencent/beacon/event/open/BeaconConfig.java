// Stand-in for Tencent Beacon analytics: the options given to start(); only the Android id is used.
package com.tencent.beacon.event.open;

public class BeaconConfig {
	final String androidId;

	private BeaconConfig(Builder builder) {
		androidId = builder.androidId;
	}

	public static Builder builder() {
		return new Builder();
	}

	public static class Builder {
		private String androidId;

		Builder() {}

		/**
		 * This and setModel drop their argument, while Beacon's builder keeps both options in the
		 * config.
		 */
		public Builder auditEnable(boolean enable) {
			return this;
		}

		public Builder setAndroidID(String androidId) {
			this.androidId = androidId;
			return this;
		}

		public Builder setModel(String model) {
			return this;
		}

		public BeaconConfig build() {
			return new BeaconConfig(this);
		}
	}
}
