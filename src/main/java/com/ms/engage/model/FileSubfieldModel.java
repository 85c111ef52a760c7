/*
 * One field of a file's form, with its options, type, required flag and the user's chosen value or
 * values.
 */
package com.ms.engage.model;

import com.ms.engage.Cache.KeyValue;

import java.util.ArrayList;
import java.util.List;

public class FileSubfieldModel {
   public String id;
   public String name;
   public String userSelectedValue;
   public ArrayList<KeyValue> options;
   public String type;
   public boolean required;
   public List<String> userSelectedOptions = new ArrayList<>();

   public FileSubfieldModel(String id, String name, String userSelectedValue, ArrayList<KeyValue> options, String type, boolean required){

      this.id = id;
      this.name = name;
      this.userSelectedValue = userSelectedValue;
      this.options = options;
      this.type = type;
      this.required = required;

   }

   /**
    * Copy constructor: the selected options go into this object's own list, so later edits to it
    * leave the source untouched, while options stays the same list object as in the source.
    */
   public FileSubfieldModel(FileSubfieldModel fileModel){
      this.id = fileModel.id;
      this.name = fileModel.name;
      this.userSelectedValue = fileModel.userSelectedValue;
      this.options = fileModel.options;
      this.type = fileModel.type;
      this.required = fileModel.required;
      this.userSelectedOptions.clear();
      this.userSelectedOptions.addAll(fileModel.userSelectedOptions);

   }
}
