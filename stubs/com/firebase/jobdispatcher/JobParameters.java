// Stand-in for the job dispatcher's job description handed to JobService (no member is called).
package com.firebase.jobdispatcher;

public interface JobParameters {
}
