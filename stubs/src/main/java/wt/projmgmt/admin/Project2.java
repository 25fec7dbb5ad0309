// Stand-in for the platform's project container, with its number, plan, budget, category, phase, health and risk.
package wt.projmgmt.admin;

import wt.inf.container.WTContainer;
import wt.projmgmt.execution.ProjectPlan;
import wt.projmgmt.resource.Currency;

public class Project2 extends WTContainer {

    private static final long serialVersionUID = 1L;

    private String projectNumber;
    private ProjectPlan projectPlan;
    private Currency budget;
    private String businessUnit;
    private String businessLocation;
    private ProjectCategory category;
    private ProjectPhase phase;
    private ProjectHealthStatus healthStatus;
    private String statusDescription;
    private ProjectRiskValue riskValue;
    private String riskDescription;

    public String getProjectNumber() { return projectNumber; }
    public void setProjectNumber(String projectNumber) { this.projectNumber = projectNumber; }
    public ProjectPlan getProjectPlan() { return projectPlan; }
    public void setProjectPlan(ProjectPlan projectPlan) { this.projectPlan = projectPlan; }
    public Currency getBudget() { return budget; }
    public void setBudget(Currency budget) { this.budget = budget; }
    public String getBusinessUnit() { return businessUnit; }
    public void setBusinessUnit(String businessUnit) { this.businessUnit = businessUnit; }
    public String getBusinessLocation() { return businessLocation; }
    public void setBusinessLocation(String businessLocation) { this.businessLocation = businessLocation; }
    public ProjectCategory getCategory() { return category; }
    public void setCategory(ProjectCategory category) { this.category = category; }
    public ProjectPhase getPhase() { return phase; }
    public void setPhase(ProjectPhase phase) { this.phase = phase; }
    public ProjectHealthStatus getHealthStatus() { return healthStatus; }
    public void setHealthStatus(ProjectHealthStatus healthStatus) { this.healthStatus = healthStatus; }
    public String getStatusDescription() { return statusDescription; }
    public void setStatusDescription(String statusDescription) { this.statusDescription = statusDescription; }
    public ProjectRiskValue getRiskValue() { return riskValue; }
    public void setRiskValue(ProjectRiskValue riskValue) { this.riskValue = riskValue; }
    public String getRiskDescription() { return riskDescription; }
    public void setRiskDescription(String riskDescription) { this.riskDescription = riskDescription; }
}
