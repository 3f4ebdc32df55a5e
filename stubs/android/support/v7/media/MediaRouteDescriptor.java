// Stand-in for com.android.support:mediarouter-v7 (not served by any registry): called members only.
package android.support.v7.media;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** One route of a provider: id, name, extras and control categories. */
public final class MediaRouteDescriptor {
    private final String id;
    private final String name;
    private final Bundle extras;
    private final List<String> controlCategories;

    MediaRouteDescriptor(Builder builder) {
        id = builder.id;
        name = builder.name;
        extras = builder.extras;
        controlCategories = builder.controlCategories;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Bundle getExtras() {
        return extras;
    }

    public List<String> getControlCategories() {
        return controlCategories;
    }

    public static final class Builder {
        private final String id;
        private final String name;
        /**
         * This stub starts extras as an empty Bundle, while the library's descriptor gives null
         * from getExtras until extras are set.
         */
        private Bundle extras = new Bundle();
        private final List<String> controlCategories = new ArrayList<>();

        public Builder(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public Builder addControlCategory(String category) {
            controlCategories.add(category);
            return this;
        }

        public MediaRouteDescriptor build() {
            return new MediaRouteDescriptor(this);
        }
    }
}
