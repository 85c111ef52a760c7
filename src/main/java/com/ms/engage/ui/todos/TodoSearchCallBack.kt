package com.ms.engage.ui.todos

import android.annotation.SuppressLint

import com.ms.engage.Cache.ToDoItem
import com.ms.engage.ui.CallBack

import java.util.Locale

class TodoSearchCallBack(private val fragment: BaseTodoFragment) : CallBack {
    @SuppressLint("DefaultLocale")
    override fun search(searchKey: String) {
        if(fragment.toDoAdapter!=null) {
            if (searchKey.isNotEmpty()) {
                // searchTodos is rebuilt from scratch for each key, so results never pile up
                // across keystrokes.
                fragment.searchTodos.clear()
                val len = fragment.teamData.size
                for (i in 0 until len) {
                    if (fragment.teamData[i] is ToDoItem) {
                        // Title and key are both lowercased with the default locale, so a title of
                        // "Report" matches the key "rEP".
                        if ((fragment.teamData[i] as ToDoItem)
                                .title.lowercase(Locale.getDefault())
                                .contains(searchKey.lowercase(Locale.getDefault()))
                        ) {
                            fragment.searchTodos.add(fragment.teamData[i])
                        }
                    }
                }
                fragment.buildSearchListView()
            }else
                fragment.buildListView()
        }
    }
}
