// Parse server for the app: started by start.sh from this folder (files go to ./files, logs to ./logs).
// Its cloud function sendMail sends the app's request mails as the union's mail account (MAIL_USER,
// MAIL_PASSWORD): the account's password is a setting of this server and never ships with the app.
// package.json pins router 2.2.0 (parse-server loads router/lib/layer itself; with router 2.3.0 its /batch answers 500).
const nodemailer = require('nodemailer');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

process.chdir(__dirname); // the files adapter writes to ./files
const env = process.env;
const port = Number(env.PARSE_PORT || 1337);
const smtpServer = {
  host: env.SMTP_HOST || '127.0.0.1',
  port: Number(env.SMTP_PORT || 3025),
  secure: false,
  ignoreTLS: true,
};
const smtp = nodemailer.createTransport(smtpServer);
const account = nodemailer.createTransport({
  ...smtpServer,
  auth: { user: env.MAIL_USER || 'app@ksu.org.mt', pass: env.MAIL_PASSWORD || 'ksu-mail' },
});

ParseServer.startApp({
  appId: 'ksu',
  masterKey: 'ksu-master',
  clientKey: 'ksu-client',
  appName: 'KSU',
  databaseURI: env.DATABASE_URI || 'postgres://ksu:ksu@127.0.0.1:5433/ksu',
  port,
  host: '127.0.0.1',
  mountPath: '/parse',
  serverURL: `http://127.0.0.1:${port}/parse`,
  publicServerURL: `http://127.0.0.1:${port}/parse`,
  filesAdapter: new FSFilesAdapter(),
  allowClientClassCreation: true,
  // answers false when the mail server refuses the login or the mail
  cloud: Parse => Parse.Cloud.define('sendMail', ({ params }) =>
    account.sendMail({ from: params.from, to: params.to, subject: params.subject, text: params.body })
      .then(() => true, e => (console.error('sendMail failed: ' + e.message), false)),
    { requireUser: true }),
  emailAdapter: {
    // parse-server does not wait for sendMail: a failure is logged, never thrown
    sendMail: ({ to, subject, text }) =>
      smtp.sendMail({ from: env.MAIL_FROM || 'noreply@ksu.localhost', to, subject, text })
        .catch(e => console.error('sendMail to ' + to + ' failed: ' + e.message)),
  },
}).catch(e => {
  console.error(e);
  process.exit(1);
});
