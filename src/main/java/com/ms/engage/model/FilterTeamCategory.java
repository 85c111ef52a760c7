/*
 * A team category in a filter tree with an id, name, parent id, children and a checked state held
 * only in memory. getItemID, getItemText, setItemID and setItemText wrap id and name, and getName
 * returns the same value as getItemText.
 */
package com.ms.engage.model;

import java.util.ArrayList;

public class FilterTeamCategory {
   public String id;
   public String name;
   public String parentID;
   private boolean checked = false;
   public ArrayList<FilterTeamCategory> childrenList = new ArrayList<>();

   public FilterTeamCategory(){

   }

   /**
    * The raw ArrayList is stored as given and replaces the default empty list.
    */
   public FilterTeamCategory(String id, String name, ArrayList childrenList){

      this.id = id;
      this.name = name;
      this.childrenList = childrenList;


   }

   public String getItemID() {
      return id;
   }

   public String getItemText() {
      return name;
   }

   public String getName(){
      return name;
   }

   public void setItemText(String name) {
      this.name = name;
   }

   public void setItemID(String id) {
      this.id = id;
   }

   public boolean isChecked() {

      return checked;
   }

   public void setChecked(boolean checked) {
      this.checked = checked;
   }
}
