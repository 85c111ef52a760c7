/*
 * Search callback for ProjectMembersScreen: each query first resets the colleagues adapter to the
 * full members list, then filters it by the trimmed query, and does nothing while the adapter is
 * null.
 */
package com.ms.engage.ui;

import org.jetbrains.annotations.NotNull;

class ProjectMembersSearchListener implements CallBack {
    final ProjectMembersScreen screen;

    ProjectMembersSearchListener(ProjectMembersScreen screen) {
        this.screen = screen;
    }

    @Override
    public void search(@NotNull String query) {
        if (screen.colleaguesAdapter != null) {
            screen.colleaguesAdapter.setData(screen.members);
            screen.colleaguesAdapter.getFilter().filter(query.trim());
            // The footer shows only for an empty query with at least 50 members; with 60 members,
            // "" shows it and "a" hides it, and so does " ", since this check uses the untrimmed
            // query.
            boolean showFooter = screen.members.size() >= 50 && query.isEmpty();
            screen.colleaguesAdapter.setFooter(showFooter);
        }
    }
}
