// Stand-in for the Facebook SDK's SharePhotoContent: the photos of one share; j.a is its builder.
package com.facebook.share.c;

import java.util.ArrayList;
import java.util.List;

public class j {
    private final List<i> photos;

    private j(List<i> photos) {
        this.photos = photos;
    }

    public List<i> getPhotos() {
        return photos;
    }

    public static class a {
        private final List<i> photos = new ArrayList<>();

        public a n(i photo) {
            photos.add(photo);
            return this;
        }

        public j p() {
            return new j(new ArrayList<>(photos));
        }
    }
}
