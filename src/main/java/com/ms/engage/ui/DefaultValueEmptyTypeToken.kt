package com.ms.engage.ui

import com.google.gson.reflect.TypeToken

/** Gson type token for the filter map parsed when checking for empty default values. */
class DefaultValueEmptyTypeToken : TypeToken<HashMap<String, ArrayList<String>>>()
