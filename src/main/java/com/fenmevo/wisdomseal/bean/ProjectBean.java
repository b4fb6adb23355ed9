/*
 * Carries one project's name and number as the data payload of a BaseBean result.
 */
package com.fenmevo.wisdomseal.bean;

import com.fenmevo.sdk.bean.BaseBean;

import java.io.Serializable;

public class ProjectBean extends BaseBean {
    private ProjectData data;

    public ProjectData getData() {
        return data;
    }

    public void setData(ProjectData data) {
        this.data = data;
    }

    public class ProjectData implements Serializable {
        private String projectName;
        private String projectNo;

        public String getProjectName() {
            return projectName;
        }

        public String getProjectNo() {
            return projectNo;
        }

        public void setProjectName(String projectName) {
            this.projectName = projectName;
        }

        public void setProjectNo(String projectNo) {
            this.projectNo = projectNo;
        }
    }

    @Override
    public boolean isSuccess() {
        // Adds a null check on top of the base result, so a response whose data is missing reports
        // failure even when BaseBean's own check passes.
        return super.isSuccess() && getData() != null;
    }
}
