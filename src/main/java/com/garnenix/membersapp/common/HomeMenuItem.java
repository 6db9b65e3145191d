package com.garnenix.membersapp.common;

/**
 * One entry of the home menu. The three-argument constructor leaves redirectURL and imageUrl null
 * until their setters run.
 */
public class HomeMenuItem {
    private String id;
    private String title;
    private String redirectURL;
    private String imageUrl;
    private boolean isFooter;


    /**
     * Leaves every String null and isFooter false, so the item is filled in only through the
     * setters.
     */
    public HomeMenuItem(){}
    /**
     * Creates a menu item for the home menu with the id, title and if it is used in the footer of
     * the menu.
     * @param id String with the id
     * @param title String with the title
     * @param isFooter If it is a item to show at footer.
     */
    public HomeMenuItem(String id, String title, boolean isFooter){
        // Values are stored as given, with no null or empty check.
        this.id = id;
        this.title = title;
        this.isFooter = isFooter;
    }

    /**
     * Returns the id of the menu item.
     * @return String with the ID
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the id of the menu item.
     * @param id String  with the ID
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the title of the menu item.
     * @return String with the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the title for the menu item
     * @param title String  with the title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns if the menu item is for the footer.
     */
    public boolean getIsFooter() {
        return isFooter;
    }

    /**
     * Method to set the item for the appearing on the footer.
     */
    public void setIsFooter(boolean isFooter) {
        this.isFooter = isFooter;
    }

    /**
     * returns the redirect URL
     * @return String
     */
    public String getRedirectURL() {
        return redirectURL;
    }

    /**
     * Sets the redirect URL
     * @param redirectURL String
     */
    public void setRedirectURL(String redirectURL) {
        this.redirectURL = redirectURL;
    }

    /**
     * returns the image url
     * @return String
     */
    public String getImageUrl(){
        return  this.imageUrl;
    }

    /**
     * Sets the image url
     * @param imageUrl String
     */
    public void setImageUrl(String imageUrl){
        this.imageUrl = imageUrl;
    }
}
