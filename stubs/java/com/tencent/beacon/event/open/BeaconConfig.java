// Stand-in for Tencent Beacon analytics: the options given to start().
package com.tencent.beacon.event.open;

public class BeaconConfig {
	final boolean auditEnable;
	final String androidId, model;

	private BeaconConfig(Builder builder) {
		auditEnable = builder.auditEnable;
		androidId = builder.androidId;
		model = builder.model;
	}

	public static Builder builder() {
		return new Builder();
	}

	public static class Builder {
		private boolean auditEnable;
		private String androidId, model;

		Builder() {}

		public Builder auditEnable(boolean enable) {
			auditEnable = enable;
			return this;
		}

		public Builder setAndroidID(String androidId) {
			this.androidId = androidId;
			return this;
		}

		public Builder setModel(String model) {
			this.model = model;
			return this;
		}

		public BeaconConfig build() {
			return new BeaconConfig(this);
		}
	}
}
