package com.ms.engage.ui

import com.google.gson.reflect.TypeToken

/** Gson type token for the saved-filter preference map (filter id to selected values). */
class FiltersPreferenceTypeToken : TypeToken<HashMap<String, ArrayList<String>>>()
