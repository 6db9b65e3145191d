/*
 * Plain data holder for learning tips: a list of named categories, each holding resources that
 * have a name and a URL.
 */
package com.garnenix.membersapp.components;

import java.util.List;

/** Learning tips grouped by category. */
public class PressEducationCategoriesModel {
    public List<PressEducationCategory> categories;

    public static class PressEducationCategory {
        public String name;
        public List<PressEducationalResource> resources;
    }

    public static class PressEducationalResource {
        public String name;
        public String url;
    }
}
