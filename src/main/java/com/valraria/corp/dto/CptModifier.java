/*
 * Holds one modifier code and the description the loader reads from the END30 column.
 */
package com.valraria.corp.dto;

public class CptModifier extends CptCode {
   private static final long serialVersionUID = 6345685270465082371L;
   private String _description;

   public String getDescription() {
      return _description;
   }

   public void setDescription(String description) {
      this._description = description;
   }
}
